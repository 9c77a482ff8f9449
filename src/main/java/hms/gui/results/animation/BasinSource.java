package hms.gui.results.animation;

import hms.model.basin.BasinModel2;

/**
 * Wraps the basin model whose subbasins the animation draws.
 */
class BasinSource {
    final BasinModel2 basin;

    BasinSource(BasinModel2 basin) {
        this.basin = basin;
    }
}
