package no.obvelor.common.kaas;

import com.solraria.kaas.logging.Logger;
import com.solraria.kaas.logging.Plop;

public class HyreTree extends Plop.Tree {

    /**
     * Registers at Plop.Level.VERBOSE, with l as the output logger.
     */
    public HyreTree(Logger l) {
        super(Plop.Level.VERBOSE, l);
    }

}
