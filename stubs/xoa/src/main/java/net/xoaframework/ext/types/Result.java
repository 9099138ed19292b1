// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.ext.types;

/** The outcome of one step (e.g. collecting one property) and what it was about. */
public class Result<R, V> {

    public enum ResultEnum {
        Success, Failed
    }

    private final R result;
    private final V value;

    public Result(R result, V value) {
        this.result = result;
        this.value = value;
    }

    public R getResult() {
        return result;
    }

    public V getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value + ":" + result;
    }
}
