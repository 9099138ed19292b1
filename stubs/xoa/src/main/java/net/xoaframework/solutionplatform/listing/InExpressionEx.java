// Stand-in for the host's API (written from its callers in this project).
package net.xoaframework.solutionplatform.listing;

import java.util.Collection;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.spi.TypedValue;

/** "property in values" for a Hibernate query. */
public class InExpressionEx implements Criterion {

    private static final long serialVersionUID = 1L;

    private final Criterion in;

    public InExpressionEx(String propertyName, Collection<?> values) {
        this.in = Restrictions.in(propertyName, values);
    }

    @Override
    public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
        return in.toSqlString(criteria, criteriaQuery);
    }

    @Override
    public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) throws HibernateException {
        return in.getTypedValues(criteria, criteriaQuery);
    }

    @Override
    public String toString() {
        return in.toString();
    }
}
