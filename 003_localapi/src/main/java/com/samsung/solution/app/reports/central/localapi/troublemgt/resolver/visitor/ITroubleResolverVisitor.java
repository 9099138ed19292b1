/*
 * Gives one visit overload per resolver interface, the form ITroubleResolver.accept takes, so a
 * caller can act on each kind of resolver without casting.
 */
package com.samsung.solution.app.reports.central.localapi.troublemgt.resolver.visitor;

import com.samsung.solution.app.reports.central.localapi.troublemgt.resolver.IDefaultTroubleResolver;
import com.samsung.solution.app.reports.central.localapi.troublemgt.resolver.ISupplyLevelTroubleResolver;

/** Visits the trouble resolvers by kind. */
public interface ITroubleResolverVisitor {

    void visit(IDefaultTroubleResolver resolver);

    void visit(ISupplyLevelTroubleResolver resolver);
}
