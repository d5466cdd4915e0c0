package defaults;

import java.util.Collections;
import java.util.List;

/**
 * Defaults that JourneyPointDao.queryBatchDefault puts in place of the caller's values.
 */
public final class DefaultValues {

    /** The request list queryBatchDefault sends: none. */
    public static final List LIST = Collections.emptyList();

    private DefaultValues() {
    }

}
