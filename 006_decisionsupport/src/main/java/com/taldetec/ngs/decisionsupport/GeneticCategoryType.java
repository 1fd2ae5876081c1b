package com.taldetec.ngs.decisionsupport;

/**
 * Genetic disease screening categories stored by name under "gds.cat" of a variant.
 */
public enum GeneticCategoryType {
    InconsistentWithFather, InconsistentWithMother, InconsistentWithParents, HasDeNovoNonRefAllele,
    IsNewlyHomozygousNonRef, InTransPhaseCompoundHeterozygote, HasMaleMaternalX, HasUnknownX
}
