/*
 * Runs the revolver item. Sneak-use opens RevolverMenu on the stored jar; a plain use fires a
 * RevolverBulletEntity while shots remain or, when the revolver is empty, reloads by taking one
 * weapon essentia from the stored jar. Shots, barrel angle, upgrade levels and the stored jar all
 * live in the stack's custom data, read through copies and written through CustomData.update. The
 * bullet and RevolverMenu call the static helpers here to read upgrades and to load and save the
 * jar. Installing Heavy also replaces the stack's attack damage modifier.
 */
package tb.common.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

import tb.api.RevolverUpgrade;
import tb.common.entity.RevolverBulletEntity;
import tb.common.inventory.RevolverMenu;
import tb.common.registry.TBSounds;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.aspects.IEssentiaContainerItem;

/**
 * A revolver fired with Telum (weapon) essentia. A jar of essentia sits in the revolver; an empty
 * revolver reloads one essentia into a number of shots. Upgrades are stored by name with a level.
 */
public class RevolverItem extends Item {
    /**
     * Keys inside the stack's custom data: an upgrades compound keyed by upgrade name, the shot
     * count, the saved jar, and the barrel angle in degrees.
     */
    private static final String UPGRADES = "upgrades";
    private static final String SHOTS = "shots";
    private static final String JAR = "jar";
    private static final String BARREL_ROTATION = "barrelRotation";
    private static final ResourceLocation HEAVY_ID = ResourceLocation.fromNamespaceAndPath("thaumicbases", "revolver_heavy");
    private static final double BASE_MELEE_DAMAGE = 5.0D;
    private static final float BULLET_SPEED = 3.0F;

    public RevolverItem(Item.Properties properties) {
        // One revolver per stack; without Heavy, the main-hand melee bonus is the base 5.
        super(properties.stacksTo(1).attributes(meleeModifiers(0)));
    }

    /**
     * Each Heavy level adds 2 to the base 5 attack damage, so level 3 gives 11.
     */
    private static ItemAttributeModifiers meleeModifiers(int heavy) {
        return ItemAttributeModifiers.builder()
                .add(Attributes.ATTACK_DAMAGE, new AttributeModifier(HEAVY_ID, BASE_MELEE_DAMAGE + 2.0D * heavy,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.MAINHAND)
                .build();
    }

    private static CompoundTag data(ItemStack stack) {
        // Returns a copy of the stored tag, so changes to it are not saved; writes go through
        // CustomData.update instead.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    public static int upgradeLevel(ItemStack stack, RevolverUpgrade upgrade) {
        // A missing tag, compound or name reads as 0, meaning not installed.
        return data(stack).getCompound(UPGRADES).getInt(upgrade.name());
    }

    /** Whether one more level of the upgrade fits: below its cap and clashing with nothing installed. */
    public static boolean canInstall(ItemStack stack, RevolverUpgrade upgrade) {
        return upgradeLevel(stack, upgrade) < upgrade.maxLevel() && !conflicts(stack, upgrade);
    }

    private static boolean conflicts(ItemStack stack, RevolverUpgrade upgrade) {
        CompoundTag upgrades = data(stack).getCompound(UPGRADES);
        for (String name : upgrades.getAllKeys()) {
            RevolverUpgrade installed = RevolverUpgrade.byName(name);
            // Unknown names, the upgrade itself and level-0 entries are skipped; a clash with any
            // other installed upgrade is enough to block it.
            if (installed != null && installed != upgrade && upgrades.getInt(name) > 0 && installed.conflictsWith(upgrade)) {
                return true;
            }
        }
        return false;
    }

    /** Sets the upgrade to the level; false (and nothing changes) above its cap or beside a clashing upgrade. */
    public static boolean addUpgrade(ItemStack stack, RevolverUpgrade upgrade, int level) {
        // The given level replaces any current one rather than adding to it, so this can also
        // lower an upgrade.
        if (level < 1 || level > upgrade.maxLevel() || conflicts(stack, upgrade)) {
            return false;
        }
        // The upgrades compound is read, changed and written back, which keeps the other installed
        // upgrades.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            CompoundTag upgrades = tag.getCompound(UPGRADES);
            upgrades.putInt(upgrade.name(), level);
            tag.put(UPGRADES, upgrades);
        });
        if (upgrade == RevolverUpgrade.HEAVY) {
            // Heavy's modifier replaces the stack's attribute modifiers, so the melee bonus
            // follows the new level.
            stack.set(DataComponents.ATTRIBUTE_MODIFIERS, meleeModifiers(level));
        }
        return true;
    }

    /** The first installed upgrade's texture for the part, or the fallback. */
    public static ResourceLocation resolvePartTexture(ItemStack stack, int part, ResourceLocation fallback) {
        // Upgrades are tried in enum order, so the earliest installed one that has a texture for
        // the part wins.
        for (RevolverUpgrade upgrade : RevolverUpgrade.values()) {
            if (upgradeLevel(stack, upgrade) > 0) {
                ResourceLocation texture = upgrade.partTexture(part);
                if (texture != null) {
                    return texture;
                }
            }
        }
        return fallback;
    }

    /** Two shots per essentia, one more per level of Efficiency. */
    public static int shotsPerEssentia(ItemStack stack) {
        return 2 + upgradeLevel(stack, RevolverUpgrade.EFFICIENCY);
    }

    public static int shots(ItemStack stack) {
        return data(stack).getInt(SHOTS);
    }

    public static void setShots(ItemStack stack, int shots) {
        // Negative counts are stored as 0.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(SHOTS, Math.max(0, shots)));
    }

    public static void setStoredJar(ItemStack stack, ItemStack jar, Level level) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            // An empty jar removes the entry, so the chamber then reads as holding no jar.
            if (jar.isEmpty()) {
                tag.remove(JAR);
            } else {
                tag.put(JAR, jar.save(level.registryAccess()));
            }
        });
    }

    public static ItemStack storedJar(ItemStack stack, Level level) {
        CompoundTag tag = data(stack);
        // A missing entry yields an empty stack, and so does an entry that cannot be parsed.
        return tag.contains(JAR) ? ItemStack.parseOptional(level.registryAccess(), tag.getCompound(JAR)) : ItemStack.EMPTY;
    }

    private static void turnBarrel(ItemStack stack) {
        // Each turn adds 45 degrees and wraps at 360, so the barrel cycles through eight positions
        // and 315 becomes 0.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putDouble(BARREL_ROTATION, (tag.getDouble(BARREL_ROTATION) + 45.0D) % 360.0D));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.isShiftKeyDown()) {
            // Sneak-use opens the jar chamber.
            if (player instanceof ServerPlayer serverPlayer) {
                // The boolean written to the buffer is what RevolverMenu's client constructor
                // reads to find the same hand.
                serverPlayer.openMenu(new SimpleMenuProvider((id, inventory, owner) -> new RevolverMenu(id, inventory, hand),
                        Component.translatable("container.thaumicbases.revolver")), buffer -> buffer.writeBoolean(hand == InteractionHand.MAIN_HAND));
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        // Only the server spawns the bullet and plays the sound, while lowering the shot count,
        // turning the barrel and starting the cooldown happen on both sides.
        if (shots(stack) > 0) {
            if (!level.isClientSide) {
                RevolverBulletEntity bullet = new RevolverBulletEntity(level, player, stack);
                float speed = BULLET_SPEED;
                // Bullet speed starts at 3.0 and passes through each installed upgrade in enum
                // order, each one seeing the previous result.
                for (RevolverUpgrade upgrade : RevolverUpgrade.values()) {
                    int upgradeLevel = upgradeLevel(stack, upgrade);
                    if (upgradeLevel > 0) {
                        speed = upgrade.modifySpeed(player, stack, speed, upgradeLevel);
                    }
                }
                // Accuracy narrows the spread.
                float inaccuracy = Math.max(0.0F, 1.0F - 0.2F * upgradeLevel(stack, RevolverUpgrade.ACCURACY));
                // Inaccuracy starts at 1.0 and drops 0.2 per Accuracy level: level 2 gives 0.6,
                // and level 5 or more gives 0.
                bullet.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, speed, inaccuracy);
                level.addFreshEntity(bullet);
                level.playSound(null, player.getX(), player.getY(), player.getZ(), TBSounds.REVOLVER_SHOT.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            }
            setShots(stack, shots(stack) - 1);
            turnBarrel(stack);
            // Ten ticks, half a second, before the revolver can be used again.
            player.getCooldowns().addCooldown(this, 10);
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
        }
        CompoundTag tag = data(stack);
        // No jar was ever stored, so the dry-fire sound plays and nothing changes.
        if (!tag.contains(JAR)) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), TBSounds.REVOLVER_NO_AMMO.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            return InteractionResultHolder.fail(stack);
        }
        ItemStack jar = storedJar(stack, level);
        if (jar.isEmpty()) {
            // A chamber entry that holds no readable jar: the empty barrel just turns.
            turnBarrel(stack);
            return InteractionResultHolder.fail(stack);
        }
        AspectList essentia = jar.getItem() instanceof IEssentiaContainerItem container ? container.getAspects(jar) : null;
        // The jar must be an essentia container holding at least one weapon essentia.
        if (essentia == null || essentia.amount(Aspect.WEAPON) <= 0) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(), TBSounds.REVOLVER_NO_AMMO.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            return InteractionResultHolder.fail(stack);
        }
        // The copy loses one weapon essentia and is set on the jar, which is then saved back,
        // because storedJar returned a parsed stack separate from the revolver's data.
        AspectList left = essentia.copy();
        left.reduce(Aspect.WEAPON, 1);
        ((IEssentiaContainerItem) jar.getItem()).setAspects(jar, left);
        setStoredJar(stack, jar, level);
        // The reload use fires nothing; the count is set to the full per-essentia amount, for
        // example 2 without Efficiency.
        setShots(stack, shotsPerEssentia(stack));
        level.playSound(null, player.getX(), player.getY(), player.getZ(), TBSounds.REVOLVER_RELOAD.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }
}
