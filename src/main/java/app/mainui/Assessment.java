/*
 * Holds one device assessment as a value with five final fields: a numeric risk, its label, an
 * integrity string, a list of issues and the flagged apps. equals, hashCode and toString all walk
 * the five fields in the same order, so two instances with equal fields compare and hash alike.
 * EMPTY, built once in the static block, is the shared starting value with risk -1.
 */
package app.mainui;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * The assessed state of the device.
 */
public final class Assessment {

    public static final Assessment EMPTY;

    /**
     * EMPTY uses -1 here, which no real assessment built from a non-negative score can collide
     * with.
     */
    public final int risk;

    public final String riskLabel;

    public final String integrity;

    public final List issues;

    /**
     * Declared as Object although the constructor takes a List; equals and hashCode reach it only
     * through Object methods, so the wider type does not change their results.
     */
    public final Object flaggedApps;

    public Assessment(int risk, String riskLabel, String integrity, List issues, List flaggedApps) {
        this.risk = risk;
        this.riskLabel = riskLabel;
        this.integrity = integrity;
        this.issues = issues;
        this.flaggedApps = flaggedApps;
    }

    /**
     * Returns true at once for the same reference; otherwise every field must match, with strings
     * and lists compared by equals, so a null label, integrity, issues or flaggedApps on this
     * instance throws NullPointerException.
     */
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Assessment) {
                Assessment assessment = (Assessment) other;
                if (this.risk == assessment.risk
                        && this.riskLabel.equals(assessment.riskLabel)
                        && this.integrity.equals(assessment.integrity)
                        && this.issues.equals(assessment.issues)
                        && this.flaggedApps.equals(assessment.flaggedApps)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Chained 31-multiplier hash in declaration order: risk times 31 plus the label hash, that
        // sum times 31 plus integrity, and so on. For example, risk 2 contributes 62 before the
        // label hash is added.
        return this.flaggedApps.hashCode()
                + ((this.issues.hashCode()
                                + ((this.integrity.hashCode()
                                                + ((this.riskLabel.hashCode()
                                                                + (Integer.hashCode(this.risk) * 31))
                                                        * 31))
                                        * 31))
                        * 31);
    }

    public final String toString() {
        return "Assessment(risk="
                + this.risk
                + ", riskLabel="
                + this.riskLabel
                + ", integrity="
                + this.integrity
                + ", issues="
                + this.issues
                + ", flaggedApps="
                + this.flaggedApps
                + ")";
    }

    static {
        // One empty list is shared by issues and flaggedApps, and EMPTY pairs risk -1 with the
        // text unknown for integrity.
        List local = CollectionsKt.emptyList();
        EMPTY = new Assessment(-1, "", "unknown", local, local);
    }
}
