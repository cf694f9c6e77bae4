package lanmelia.ignrando.DB.FireBase;

import java.util.List;

/**
 * Wraps an optional list of integer ids that stays null until setIgnids is called.
 */
public class SuggestedCommunities {
    private List<Integer> ignids= null;

    public List<Integer> getIgnids() {
        return ignids;
    }
    public void setIgnids(List<Integer> ignids) {
        this.ignids = ignids;
    }
}
