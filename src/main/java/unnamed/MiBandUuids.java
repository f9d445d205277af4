package unnamed;

import java.util.UUID;

/**
 * Band 1 service UUIDs. Nothing in the tree sets miliService; without it MiBand1Util.initialize stops.
 */
public class MiBandUuids {
    public static UUID miliService;
}
