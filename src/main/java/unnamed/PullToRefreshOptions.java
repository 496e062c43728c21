package unnamed;

/**
 * Settings of one pull-to-refresh attacher: the pull mode and how far, as a share of the layout's
 * height, a pull must go before a refresh starts.
 */
public final class PullToRefreshOptions {
    /** Pull down from the top of the target; no other mode pulls. */
    public static final int MODE_PULL_FROM_TOP = 0;

    final int mode;
    final float scrollDistance;

    private PullToRefreshOptions(int mode, float scrollDistance) {
        this.mode = mode;
        this.scrollDistance = scrollDistance;
    }

    public static Builder create() {
        return new Builder();
    }

    public static final class Builder {
        private int mode = MODE_PULL_FROM_TOP;
        private float scrollDistance = 0.5f;

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder scrollDistance(float scrollDistance) {
            this.scrollDistance = scrollDistance;
            return this;
        }

        public PullToRefreshOptions build() {
            return new PullToRefreshOptions(mode, scrollDistance);
        }
    }
}
