/*
 * Callback interface that receives a Config; its parameters are non-null by default.
 */
package unnamed;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ResultCallback3 {

    void handle(Config config);
}
