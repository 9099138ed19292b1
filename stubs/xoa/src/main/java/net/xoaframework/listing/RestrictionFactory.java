// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.listing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/** Makes evaluable restrictions (see Restriction). */
public class RestrictionFactory implements IRestrictionFactory {

    private static Restriction simple(Restriction.Op op, String propertyId, Object... values) {
        return new Restriction(op, propertyId, Restriction.list(values), null);
    }

    private static Restriction logical(Restriction.Op op, Object... parts) {
        Restriction[] rs = new Restriction[parts.length];
        for (int i = 0; i < parts.length; i++) {
            rs[i] = Restriction.of(parts[i]);
        }
        return new Restriction(op, null, null, Arrays.asList(rs));
    }

    @Override
    public Object eq(String propertyId, Object value) {
        return simple(Restriction.Op.EQ, propertyId, value);
    }

    @Override
    public Object ne(String propertyId, Object value) {
        return simple(Restriction.Op.NE, propertyId, value);
    }

    @Override
    public Object lt(String propertyId, Object value) {
        return simple(Restriction.Op.LT, propertyId, value);
    }

    @Override
    public Object gt(String propertyId, Object value) {
        return simple(Restriction.Op.GT, propertyId, value);
    }

    @Override
    public Object ilike(String propertyId, String pattern) {
        return simple(Restriction.Op.ILIKE, propertyId, pattern);
    }

    @Override
    public Object in(String propertyId, Collection<?> values) {
        return new Restriction(Restriction.Op.IN, propertyId, new ArrayList<Object>(values), null);
    }

    @Override
    public Object between(String propertyId, Object low, Object high) {
        return simple(Restriction.Op.BETWEEN, propertyId, low, high);
    }

    @Override
    public Object and(Object left, Object right) {
        return logical(Restriction.Op.AND, left, right);
    }

    @Override
    public Object or(Object left, Object right) {
        return logical(Restriction.Op.OR, left, right);
    }

    @Override
    public Object not(Object restriction) {
        return logical(Restriction.Op.NOT, restriction);
    }
}
