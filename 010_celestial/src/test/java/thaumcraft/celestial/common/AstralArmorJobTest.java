package thaumcraft.celestial.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.Test;

import thaumcraft.celestial.CelestialLaunch;
import thaumcraft.celestial.common.entity.CelestialMinionEntity;
import thaumcraft.celestial.common.item.AstralBladeSkills;
import thaumcraft.celestial.common.registry.CelestialEntities;
import thaumcraft.celestial.common.registry.CelestialItems;
import thaumcraft.celestial.common.registry.CelestialNetwork;

class AstralArmorJobTest {

    @Test
    void theFullAstralSetTurnsDamageAsideAndItsPressureFieldPinsNearbyCreatures() throws Exception {
        ServerPlayer player = CelestialLaunch.player();
        ServerLevel level = CelestialLaunch.level();
        player.teleportTo(-8700.5, 64, 0.5);
        CelestialMinionEntity minion = CelestialEntities.DECEPTOR_MINION.get().create(level);
        minion.setPos(-8690.5, 64, 0.5);
        level.addFreshEntity(minion);
        minion.setTarget(player);
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(CelestialItems.ASTRAL_HELMET.get()));
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(CelestialItems.ASTRAL_CHESTPLATE.get()));
        player.setItemSlot(EquipmentSlot.LEGS, new ItemStack(CelestialItems.ASTRAL_LEGGINGS.get()));
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(CelestialItems.ASTRAL_BOOTS.get()));
        try {
            float health = player.getHealth();
            player.hurt(level.damageSources().generic(), 10.0F);
            assertEquals(health, player.getHealth());

            // The R key sends this payload; the field then holds creatures within 40 blocks.
            NetworkRegistry.handle(new CelestialNetwork.ActivateAstralPressurePayload(), from(player));
            CelestialLaunch.launcher().tick(1);
            assertEquals(Pose.SWIMMING, minion.getPose());
            assertTrue(minion.getDeltaMovement().horizontalDistanceSqr() == 0.0);
        } finally {
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                player.setItemSlot(slot, ItemStack.EMPTY);
            }
            minion.discard();
            player.teleportTo(0.5, 64, 0.5);
        }
    }

    @Test
    void windboundFurySentFromTheKeyShieldsTheBladeBearerAndSlamsCreaturesNearby() throws Exception {
        ServerPlayer player = CelestialLaunch.player();
        ServerLevel level = CelestialLaunch.level();
        player.teleportTo(-8800.5, 64, 0.5);
        CelestialMinionEntity minion = CelestialEntities.DIMMER_SKELETON.get().create(level);
        minion.setPos(-8795.5, 64, 0.5);
        level.addFreshEntity(minion);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(CelestialItems.ASTRAL_BLADE.get()));
        try {
            float minionHealth = minion.getHealth();
            NetworkRegistry.handle(new CelestialNetwork.AstralBladeSkillPayload(AstralBladeSkills.WINDBOUND_FURY), from(player));
            assertTrue(AstralBladeSkills.isFuryActive(player));
            float health = player.getHealth();
            player.hurt(level.damageSources().generic(), 6.0F);
            assertEquals(health, player.getHealth());
            CelestialLaunch.launcher().tick(55);
            assertTrue(!minion.isAlive() || minion.getHealth() < minionHealth);
        } finally {
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            minion.discard();
            player.teleportTo(0.5, 64, 0.5);
        }
    }

    private static IPayloadContext from(ServerPlayer player) {
        return new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        };
    }
}
