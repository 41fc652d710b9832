/*
 * Fabric common entry point that logs one line at startup and supplies the shared logger and a
 * helper that builds identifiers in the mod's namespace.
 */
package vai.hbtweaks.logs;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HBTweaksLogs implements ModInitializer {

    public static final String MOD_ID = "hbtweaks-logs";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Initialized %s".formatted(MOD_ID));
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

}
