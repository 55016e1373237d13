// Stand-in for Minecraft's GameTestHelper: what a game test sees of its run; the launcher ticks it until it succeeds, fails or times out.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private final List<long[]> delays = new ArrayList<>();
    private final List<Runnable> delayed = new ArrayList<>();
    private long tick;
    private boolean succeeded;

    /** A test run in {@code level}, its structure placed with its lowest corner at {@code origin}. */
    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    /** A position given relative to the test structure, in the level. */
    public BlockPos absolutePos(BlockPos relative) {
        return origin.offset(relative);
    }

    /** A player in the test level that is not connected to the server, in the given game mode. */
    public Player makeMockPlayer(GameType gameType) {
        Player player = new Player(level, origin, 0.0F, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
            {
                creative = gameType == GameType.CREATIVE;
            }
        };
        player.getAbilities().instabuild = gameType == GameType.CREATIVE;
        player.getAbilities().mayfly = gameType == GameType.CREATIVE;
        player.getAbilities().invulnerable = gameType == GameType.CREATIVE;
        return player;
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void fail(String message) {
        throw new GameTestAssertException(message);
    }

    public void succeed() {
        succeeded = true;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    public void runAfterDelay(long ticks, Runnable action) {
        delays.add(new long[] {tick + ticks});
        delayed.add(action);
    }

    /** Advances one tick and runs the actions now due; an assertion they throw fails the test. */
    public void tick() {
        tick++;
        for (int i = 0; i < delayed.size(); i++) {
            if (delays.get(i)[0] <= tick) {
                Runnable action = delayed.remove(i);
                delays.remove(i--);
                action.run();
            }
        }
    }
}
