/*
 * Carries the argument bounds that Graph.render hands to each function's getInstance; there only
 * the lower bound, the x minimum, is set.
 */
package elvofen.plot;

import java.math.BigDecimal;

/**
 * The arguments a {@code FunctionInstance} is limited to: from {@code FROM}
 * inclusive until {@code UNTIL} exclusive. A {@code null} bound leaves that
 * side unbounded.
 */
final class GraphDomain {
	GraphDomain(BigDecimal from, BigDecimal until) {
		FROM = from;
		UNTIL = until;
	}

	final BigDecimal FROM, UNTIL;
}
