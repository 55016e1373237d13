/*
 * Registers /celestial boss skill with an index for sources of permission level 2 or higher. When
 * run, it asks every living celestial boss in every server level to start that skill, then reports
 * and returns how many did.
 */
package thaumcraft.celestial.common.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

import thaumcraft.celestial.common.entity.CelestialBossEntity;

/**
 * Operator commands: /celestial boss skill &lt;n&gt; makes every loaded celestial boss start its n-th
 * skill at once (the bosses' debug hook), skipping the skill cooldown.
 */
public final class CelestialCommands {
    /**
     * Spans 30,000,000 each way on x and z and -2048 to 2048 on y, so the entity query is not
     * limited to any area around the command source.
     */
    private static final AABB WORLD = new AABB(-30_000_000.0, -2048.0, -30_000_000.0, 30_000_000.0, 2048.0, 30_000_000.0);

    private CelestialCommands() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("celestial")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("boss")
                        .then(Commands.literal("skill")
                                .then(Commands.argument("index", IntegerArgumentType.integer(1))
                                        .executes(CelestialCommands::forceSkill)))));
    }

    /**
     * Returns the number of bosses that started the skill; a boss with fewer skills is left alone.
     */
    private static int forceSkill(CommandContext<CommandSourceStack> context) {
        int index = IntegerArgumentType.getInteger(context, "index");
        int forced = 0;
        for (ServerLevel level : context.getSource().getServer().getAllLevels()) {
            // Dead bosses that are still loaded are skipped by the isAlive filter.
            for (CelestialBossEntity boss : level.getEntitiesOfClass(CelestialBossEntity.class, WORLD, CelestialBossEntity::isAlive)) {
                if (boss.forceSkill(index)) {
                    forced++;
                }
            }
        }
        // Copied into a final local because the success message is built in a lambda.
        int count = forced;
        if (count == 0) {
            context.getSource().sendFailure(Component.literal("No celestial boss has skill " + index));
        } else {
            // The true flag also broadcasts the message to other operators.
            context.getSource().sendSuccess(() -> Component.literal("Forced skill " + index + " on " + count + " celestial boss(es)"), true);
        }
        // The count is the command's result, so a run that forced nothing returns 0.
        return count;
    }
}
