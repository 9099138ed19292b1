// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.rbta;

/** A rule (trigger, conditions, actions) a user set up; conditions are made for it. */
public interface IRule {
}
