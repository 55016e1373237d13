/*
 * Runs against the game that TTLaunch brings up and checks four things: that startup tags items
 * with aspects and registers the research tree, that server config flags hide research and unlock
 * the debug commands, that setCropTendency edits the crop the player looks at, and that
 * iskamiunlocked reports what is still missing. The helpers run a command as the player, read back
 * what the player was told, and reload the config. The server config is shared by every test in
 * the run, so each test that flips a flag sets it back in a finally block.
 */
package thaumic.tinkerer.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;

import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.research.ResearchCategories;
import thaumcraft.common.aspects.ItemAspectRegistry;
import thaumcraft.common.research.TCResearchManager;

import thaumic.tinkerer.TTLaunch;
import thaumic.tinkerer.common.blockentity.InfusedGrainBlockEntity;
import thaumic.tinkerer.common.config.TTServerConfig;
import thaumic.tinkerer.common.registry.TTBlocks;
import thaumic.tinkerer.common.registry.TTItems;
import thaumic.tinkerer.common.research.TTResearch;

class StartAndCommandsTest {

    @Test
    void theStartTagsItemsAndFilesTheResearchSentThroughInterModComms() throws Exception {
        // The returned player is not used here; the call comes first so that the registry lookups
        // below run after TTLaunch has set the game up.
        TTLaunch.player();
        // Common setup tags the items; the IMC processing step then registers the research tree.
        assertEquals(4, ItemAspectRegistry.getObjectTags(new ItemStack(TTItems.GASEOUS_ILLUMINAE.get())).amount(Aspect.LIGHT));
        assertNotNull(ResearchCategories.getResearchList(TTResearch.CATEGORY));
        assertNotNull(ResearchCategories.getResearch("GAS_REMOVER"));
    }

    @Test
    void imbuedFireResearchIsHiddenWhileTheServerConfigTurnsImbuedFireOff() throws Exception {
        TTLaunch.player();
        // Both research entries start enabled, which gives the baseline that the config change is
        // measured against.
        assertTrue(TCResearchManager.isResearchEnabled("FIRE_AER"));
        assertTrue(TCResearchManager.isResearchEnabled("PERIPHERALS"));
        reload("general.imbued_fire_enabled", false);
        try {
            assertFalse(TCResearchManager.isResearchEnabled("FIRE_AER"));
            // GAS_REMOVER stays enabled, so the flag hides the fire research alone rather than the
            // whole category.
            assertTrue(TCResearchManager.isResearchEnabled("GAS_REMOVER"));
        } finally {
            // Restoring the flag keeps FIRE_AER enabled for later tests, because the config is
            // shared across the run.
            reload("general.imbued_fire_enabled", true);
        }
    }

    @Test
    void debugCommandsAnswerOnlyOnceTheServerConfigEnablesThem() throws Exception {
        ServerPlayer player = TTLaunch.player();
        // Clearing first makes the first received message this command's reply rather than
        // something left from an earlier test.
        player.receivedMessages.clear();
        run(player, "maxresearch");
        // While debug commands are off, the dispatcher cannot parse the command for this player
        // and answers with its standard error.
        assertTrue(texts(player).getFirst().startsWith("Unknown or incomplete command"));
        // An order pool still below 99 shows that the refused command changed nothing.
        assertTrue(TCResearchManager.getAspectPool(player, Aspect.ORDER) < 99);

        reloadWithDebugCommands(true);
        try {
            player.receivedMessages.clear();
            run(player, "maxresearch");
            assertEquals(List.of("Added 99 research to all aspects"), texts(player));
            assertEquals(99, TCResearchManager.getAspectPool(player, Aspect.ORDER));
        } finally {
            reloadWithDebugCommands(false);
        }
    }

    @Test
    void setCropTendencyChangesTheInfusedCropThePlayerLooksAt() throws Exception {
        ServerPlayer player = TTLaunch.player();
        ServerLevel level = TTLaunch.level();
        // x = 9250 keeps this crop clear of the positions other tests build at.
        BlockPos crop = new BlockPos(9250, 64, 0);
        level.setBlock(crop.below(), TTBlocks.INFUSED_FARMLAND.get().defaultBlockState(), 3);
        level.setBlock(crop, TTBlocks.INFUSED_GRAIN.get().defaultBlockState(), 3);
        // The player stands 1.5 blocks north of the crop's centre; a yaw of 0 faces south (+z) and
        // a pitch of 30 looks down, so his line of sight meets the crop.
        player.teleportTo(crop.getX() + 0.5, crop.getY(), crop.getZ() - 1.5);
        // Ground under the player keeps him from falling while the command runs.
        TTLaunch.floor(level, player.blockPosition(), 0);
        player.setYRot(0.0F);
        player.setXRot(30.0F);

        reloadWithDebugCommands(true);
        try {
            run(player, "setCropTendency aer 5");
        } finally {
            reloadWithDebugCommands(false);
            // The pitch is reset so that later tests do not inherit a downward look.
            player.setXRot(0.0F);
        }

        assertEquals(5, ((InfusedGrainBlockEntity) level.getBlockEntity(crop)).tendencies().amount(Aspect.AIR));
    }

    @Test
    void theKamiCheckListsWhatIsStillMissing() throws Exception {
        ServerPlayer player = TTLaunch.player();
        player.receivedMessages.clear();
        run(player, "iskamiunlocked");
        assertEquals("No", texts(player).getFirst());
        assertTrue(texts(player).get(1).startsWith("Remaining: "));
    }

    /**
     * The command source comes from the player, so the command sees his position, look and
     * permissions; commands are passed without a leading slash.
     */
    static void run(ServerPlayer player, String command) {
        player.getServer().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    /**
     * Returns the plain text of every message the player has received, in the order they arrived.
     */
    static List<String> texts(ServerPlayer player) {
        return player.receivedMessages.stream().map(Component::getString).toList();
    }

    private static void reloadWithDebugCommands(boolean enabled) {
        reload("general.debug_commands_enabled", enabled);
    }

    /** Sets a server config value and reloads the config, as editing the file on a running server does. */
    @SuppressWarnings("unchecked")
    private static void reload(String path, boolean value) {
        ((ModConfigSpec.ConfigValue<Boolean>) TTServerConfig.SPEC.getValues().get(path)).set(value);
        // The config values are static and already changed above; posting the reload event after
        // the change makes the mod's listeners read the new value.
        var container = ModList.get().getModContainerById("thaumic_tinkerer").orElseThrow();
        // The mod's first registered config is taken to be the server config that holds these
        // flags.
        ModConfig config = container.getConfigs().getFirst();
        container.getEventBus().post(new ModConfigEvent.Reloading(config));
    }
}
