package no.obvelor.common.kaas;

import com.solraria.kaas.logging.Logger;
import com.solraria.kaas.logging.Plop;

public class HyreTree extends Plop.Tree {

    /**
     * Registers at Plop.Level.VERBOSE, with logger as the output logger.
     */
    public HyreTree(Logger logger) {
        super(Plop.Level.VERBOSE, logger);
    }

}
