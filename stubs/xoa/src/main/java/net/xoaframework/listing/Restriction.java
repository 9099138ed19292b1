// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.listing;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.spi.TypedValue;

/**
 * A restriction made by RestrictionFactory. A listing evaluates it against a row's property values
 * ({@link #matches}); a Hibernate query can take it as a Criterion (the same test in SQL, for plain
 * property values).
 */
public final class Restriction implements Criterion {

    private static final long serialVersionUID = 1L;

    enum Op {
        EQ, NE, LT, GT, ILIKE, IN, BETWEEN, AND, OR, NOT
    }

    private final Op op;
    private final String property;
    private final List<Object> values;
    private final List<Restriction> parts;
    private transient Criterion criterion;

    Restriction(Op op, String property, List<Object> values, List<Restriction> parts) {
        this.op = op;
        this.property = property;
        this.values = values;
        this.parts = parts;
    }

    /** True if every restriction of the list holds for the row (property id to value). */
    public static boolean matchesAll(Collection<?> restrictions, Function<String, Object> row) {
        if (restrictions != null) {
            for (Object r : restrictions) {
                if (!of(r).matches(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    static Restriction of(Object restriction) {
        if (!(restriction instanceof Restriction)) {
            throw new IllegalArgumentException("Not a listing restriction: " + restriction);
        }
        return (Restriction) restriction;
    }

    /** Does the row (property id to value) meet this restriction? */
    public boolean matches(Function<String, Object> row) {
        switch (op) {
        case AND:
            return parts.get(0).matches(row) && parts.get(1).matches(row);
        case OR:
            return parts.get(0).matches(row) || parts.get(1).matches(row);
        case NOT:
            return !parts.get(0).matches(row);
        default:
            break;
        }
        Object v = row.apply(property);
        Object x = values.isEmpty() ? null : values.get(0);
        switch (op) {
        case EQ:
            return x == null ? v == null : anyEqual(v, Collections.singletonList(x));
        case NE:
            return x == null ? v != null : v != null && !anyEqual(v, Collections.singletonList(x));
        case LT:
            return v != null && x != null && compare(v, x) < 0;
        case GT:
            return v != null && x != null && compare(v, x) > 0;
        case ILIKE:
            return v != null && x != null && like(text(x)).matcher(text(v)).matches();
        case IN:
            return v != null && anyEqual(v, values);
        case BETWEEN:
            return v != null && compare(v, x) >= 0 && compare(v, values.get(1)) <= 0;
        default:
            throw new IllegalStateException(op.name());
        }
    }

    /** For a collection value: does any element equal one of xs; else does the value. */
    private static boolean anyEqual(Object v, Collection<Object> xs) {
        Collection<?> vs = v instanceof Collection ? (Collection<?>) v : Collections.singletonList(v);
        for (Object a : vs) {
            for (Object b : xs) {
                if (same(a, b)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number || isTime(a) && isTime(b)) {
            return compare(a, b) == 0;
        }
        if (a instanceof Enum || b instanceof Enum) {
            return text(a).equals(text(b));
        }
        return a.equals(b);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (isTime(a) && isTime(b)) {
            return Long.compare(millis(a), millis(b));
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return text(a).compareTo(text(b));
    }

    private static boolean isTime(Object o) {
        return o instanceof Calendar || o instanceof Date;
    }

    private static long millis(Object o) {
        return o instanceof Calendar ? ((Calendar) o).getTimeInMillis() : ((Date) o).getTime();
    }

    private static String text(Object o) {
        return o instanceof Enum ? ((Enum<?>) o).name() : String.valueOf(o);
    }

    private static Pattern like(String pattern) {
        StringBuilder re = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    }

    private Criterion criterion() {
        if (criterion == null) {
            Object x = values.isEmpty() ? null : values.get(0);
            switch (op) {
            case EQ:
                criterion = x == null ? Restrictions.isNull(property) : Restrictions.eq(property, x);
                break;
            case NE:
                criterion = x == null ? Restrictions.isNotNull(property) : Restrictions.ne(property, x);
                break;
            case LT:
                criterion = Restrictions.lt(property, x);
                break;
            case GT:
                criterion = Restrictions.gt(property, x);
                break;
            case ILIKE:
                criterion = Restrictions.ilike(property, x);
                break;
            case IN:
                criterion = Restrictions.in(property, values);
                break;
            case BETWEEN:
                criterion = Restrictions.between(property, x, values.get(1));
                break;
            case AND:
                criterion = Restrictions.and(parts.get(0), parts.get(1));
                break;
            case OR:
                criterion = Restrictions.or(parts.get(0), parts.get(1));
                break;
            default:
                criterion = Restrictions.not(parts.get(0));
            }
        }
        return criterion;
    }

    @Override
    public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
        return criterion().toSqlString(criteria, criteriaQuery);
    }

    @Override
    public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
        return criterion().getTypedValues(criteria, criteriaQuery);
    }

    @Override
    public String toString() {
        if (parts != null) {
            return op + (parts.size() == 1 ? "(" + parts.get(0) + ")" : "(" + parts.get(0) + ", " + parts.get(1) + ")");
        }
        return property + " " + op + " " + values;
    }

    static List<Object> list(Object... xs) {
        List<Object> l = new ArrayList<Object>();
        Collections.addAll(l, xs);
        return l;
    }
}
