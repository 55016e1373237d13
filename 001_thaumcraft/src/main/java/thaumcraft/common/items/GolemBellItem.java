/*
 * The item records one golem binding and a list of work markers in the stack's custom data, and
 * mirrors that list onto the golem whenever the golem can be found. Clicking an owned golem copies
 * its id, dimension, home, facing and markers onto the bell. Clicking a block adds, recolors or
 * removes a marker, and sneak-using in the air clears them. Every read goes through bellData,
 * which returns a detached copy, so every write must go through CustomData.update to persist. Real
 * changes happen only on the server; the client just reports success so the hand swings.
 */
package thaumcraft.common.items;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import thaumcraft.common.entities.golem.GolemMarker;
import thaumcraft.common.entities.golem.ThaumcraftGolemEntity;

public final class GolemBellItem extends Item {
    private static final String ROOT = "ThaumcraftGolemBell";
    private static final String MARKERS = "Markers";

    public GolemBellItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, net.minecraft.world.entity.player.Player player,
            LivingEntity target, InteractionHand hand) {
        // Only golems are handled; any other entity gets PASS so normal interaction continues.
        if (target instanceof ThaumcraftGolemEntity golem) {
            return bindToGolem(stack, player, golem);
        }
        return InteractionResult.PASS;
    }

    public static InteractionResult bindToGolem(ItemStack stack, net.minecraft.world.entity.player.Player player,
            ThaumcraftGolemEntity golem) {
        // Ownership is checked before the side check, so a non-owner gets FAIL on both client and
        // server.
        if (!golem.isOwnedBy(player)) {
            return InteractionResult.FAIL;
        }
        if (!player.level().isClientSide) {
            bind(stack, golem);
            // A core value of 6 selects the alternate message key; both keys receive the golem
            // name, the home x, y and z, and the marker count.
            player.displayClientMessage(Component.translatable(
                            golem.getCore() == 6 ? "message.thaumcraft.golem_bell.bound_alchemy"
                                    : "message.thaumcraft.golem_bell.bound",
                            golem.getDisplayName(), golem.home().getX(), golem.home().getY(), golem.home().getZ(),
                            golem.markers().size())
                    .withStyle(ChatFormatting.GOLD), true);
            // The pitch falls between 1.0 and 1.1 for slight variety between clicks.
            player.level().playSound(null, golem.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                    SoundSource.NEUTRAL, 0.7F, 1.0F + player.getRandom().nextFloat() * 0.1F);
        }
        return InteractionResult.sidedSuccess(player.level().isClientSide);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        final Level level = context.getLevel();
        final Player player = context.getPlayer();
        // Marker edits need a player for the ownership check and the feedback message, so block
        // clicks without one are ignored.
        if (player == null) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // On the server the level is a ServerLevel, which changeMarker needs in order to look
            // up the golem by its dimension.
            changeMarker(context.getItemInHand(), player, (ServerLevel) level, context.getClickedPos(),
                    context.getClickedFace());
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, net.minecraft.world.entity.player.Player player,
            InteractionHand hand) {
        final ItemStack stack = player.getItemInHand(hand);
        // Only a sneaking use in the air resets markers; a plain use passes.
        if (!player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(stack);
        }
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            // Fails only when the bound golem is loaded and belongs to someone else.
            if (!resetMarkers(stack, serverPlayer)) {
                return InteractionResultHolder.fail(stack);
            }
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    public static boolean resetMarkers(ItemStack stack, ServerPlayer player) {
        // The golem is null when the bell is unbound or the golem is not loaded; then only the
        // bell's own list is cleared.
        final ThaumcraftGolemEntity golem = resolveBoundGolem(stack, player.serverLevel()).orElse(null);
        if (golem != null && !golem.isOwnedBy(player)) {
            return false;
        }
        // Writes an empty list rather than removing the key, so the binding itself survives the
        // reset.
        setMarkers(stack, List.of());
        if (golem != null) {
            golem.setMarkers(List.of());
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.EXPERIENCE_ORB_PICKUP,
                SoundSource.PLAYERS, 0.7F, 1.0F + player.getRandom().nextFloat() * 0.1F);
        return true;
    }

    public static void bind(ItemStack stack, ThaumcraftGolemEntity golem) {
        // Replaces the whole bell compound, discarding any earlier binding and markers in favour
        // of the golem's current list.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> {
            final CompoundTag bell = new CompoundTag();
            bell.putUUID("Golem", golem.getUUID());
            bell.putString("Dimension", golem.level().dimension().location().toString());
            bell.putLong("Home", golem.home().asLong());
            // Facing is stored as its 3D data value narrowed to a byte and is read back by
            // boundHomeFacing.
            bell.putByte("HomeFacing", (byte) golem.homeFacing().get3DDataValue());
            bell.put(MARKERS, saveMarkers(golem.markers()));
            root.put(ROOT, bell);
        });
    }

    public static Optional<UUID> boundGolem(ItemStack stack) {
        final CompoundTag bell = bellData(stack);
        // Legacy stacks never carry a UUID, so they always count as unbound here.
        return bell.hasUUID("Golem") ? Optional.of(bell.getUUID("Golem")) : Optional.empty();
    }

    public static Optional<ResourceLocation> boundDimension(ItemStack stack) {
        final ResourceLocation dimension = ResourceLocation.tryParse(bellData(stack).getString("Dimension"));
        // Empty when the stored text does not parse as a resource location.
        return Optional.ofNullable(dimension);
    }

    public static BlockPos boundHome(ItemStack stack) {
        final CompoundTag bell = bellData(stack);
        // A missing home reads as BlockPos.ZERO, so callers use hasBoundHome to tell that apart
        // from a real home at the origin.
        return bell.contains("Home") ? BlockPos.of(bell.getLong("Home")) : BlockPos.ZERO;
    }

    public static boolean hasBoundHome(ItemStack stack) {
        return bellData(stack).contains("Home");
    }

    public static Direction boundHomeFacing(ItemStack stack) {
        // A missing key reads as 0 and still decodes to a direction, so absence cannot be told
        // apart from that stored value.
        return Direction.from3DDataValue(bellData(stack).getByte("HomeFacing"));
    }

    public static List<GolemMarker> markers(ItemStack stack) {
        final CompoundTag bell = bellData(stack);
        // The returned list is immutable; callers that edit it must copy it first.
        return bell.contains(MARKERS, Tag.TAG_LIST) ? loadMarkers(bell.getList(MARKERS, Tag.TAG_COMPOUND)) : List.of();
    }

    public static void changeMarker(ItemStack stack, net.minecraft.world.entity.player.Player player, ServerLevel level,
            BlockPos pos, Direction side) {
        final ThaumcraftGolemEntity golem = resolveBoundGolem(stack, level).orElse(null);
        // When the golem is not loaded, the edit still proceeds on the bell alone.
        if (golem != null && !golem.isOwnedBy(player)) {
            return;
        }

        // Color cycling is allowed only when the loaded golem has at least one upgrade of kind 4.
        final boolean multipleColors = golem != null && golem.getUpgradeAmount(4) > 0;
        final List<GolemMarker> markers = new ArrayList<>(markers(stack));
        // The probe carries color -1 and is stored as is when no existing marker matches the
        // clicked block and face.
        final GolemMarker clicked = GolemMarker.at(level, pos, side, -1);
        int index = -1;
        // Only the first matching marker is considered.
        for (int i = 0; i < markers.size(); i++) {
            if (markers.get(i).sameTarget(clicked)) {
                index = i;
                break;
            }
        }

        final String feedback;
        if (index < 0) {
            markers.add(clicked);
            feedback = "message.thaumcraft.golem_bell.marker_added";
        } else {
            // The old marker is removed and, when recolored, re-appended, so it moves to the end
            // of the list; for example color 3 becomes 4, while a marker at 15, a sneaking click,
            // or a golem without the upgrade removes it.
            final GolemMarker old = markers.remove(index);
            if (multipleColors && !player.isShiftKeyDown() && old.color() < 15) {
                markers.add(new GolemMarker(old.pos(), old.dimension(), old.side(), (byte) (old.color() + 1)));
                feedback = "message.thaumcraft.golem_bell.marker_color";
            } else {
                feedback = "message.thaumcraft.golem_bell.marker_removed";
            }
        }

        // The bell is written first and the golem then receives the same list, keeping the two in
        // step.
        setMarkers(stack, markers);
        if (golem != null) {
            golem.setMarkers(markers);
        } else if (boundGolem(stack).isPresent()) {
            clearBinding(stack, false);
        }
        level.playSound(null, pos, SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.BLOCKS, 0.7F,
                1.0F + level.random.nextFloat() * 0.1F);
        // Message arguments are the clicked x, y and z and the new marker count.
        player.displayClientMessage(Component.translatable(feedback, pos.getX(), pos.getY(), pos.getZ(), markers.size())
                .withStyle(ChatFormatting.AQUA), true);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Unbound bells show one grey line; bound ones show home, marker count and a controls
        // hint.
        if (boundGolem(stack).isEmpty()) {
            tooltip.add(Component.translatable("tooltip.thaumcraft.golem_bell.unbound")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }

        final BlockPos home = boundHome(stack);
        tooltip.add(Component.translatable("tooltip.thaumcraft.golem_bell.bound", home.getX(), home.getY(), home.getZ())
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.translatable("tooltip.thaumcraft.golem_bell.markers", markers(stack).size())
                .withStyle(ChatFormatting.AQUA));
        tooltip.add(Component.translatable("tooltip.thaumcraft.golem_bell.controls")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    private static Optional<ThaumcraftGolemEntity> resolveBoundGolem(ItemStack stack, ServerLevel current) {
        final CompoundTag bell = bellData(stack);
        if (!bell.hasUUID("Golem")) {
            return Optional.empty();
        }

        ServerLevel level = current;
        // If the stored dimension is missing, unparseable or unknown to the server, the lookup
        // falls back to the level the player is in.
        final ResourceLocation location = ResourceLocation.tryParse(bell.getString("Dimension"));
        if (location != null && current.getServer() != null) {
            final ServerLevel target = current.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, location));
            if (target != null) {
                level = target;
            }
        }

        // getEntity finds only entities loaded in that level, so an unloaded golem resolves to
        // empty.
        return level.getEntity(bell.getUUID("Golem")) instanceof ThaumcraftGolemEntity golem
                ? Optional.of(golem)
                : Optional.empty();
    }

    private static CompoundTag bellData(ItemStack stack) {
        // copyTag yields a detached copy, so changes to the compound returned here are not saved
        // onto the stack.
        final CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (root.contains(ROOT, Tag.TAG_COMPOUND)) {
            return root.getCompound(ROOT);
        }

        // Fall back to the older flat keys stored directly on the item data
        final CompoundTag legacy = new CompoundTag();
        // All three legacy coordinates must be present; a partial set leaves the home unset.
        if (root.contains("golemhomex") && root.contains("golemhomey") && root.contains("golemhomez")) {
            legacy.putLong("Home",
                    new BlockPos(root.getInt("golemhomex"), root.getInt("golemhomey"), root.getInt("golemhomez"))
                            .asLong());
        }
        if (root.contains("golemhomeface")) {
            // The legacy facing is an int narrowed to a byte in the new layout.
            legacy.putByte("HomeFacing", (byte) root.getInt("golemhomeface"));
        }
        if (root.contains("markers", Tag.TAG_LIST)) {
            legacy.put(MARKERS, root.getList("markers", Tag.TAG_COMPOUND).copy());
        }
        return legacy;
    }

    private static void setMarkers(ItemStack stack, List<GolemMarker> markers) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> {
            // Starting from bellData when no bell compound exists carries legacy values into the
            // new compound, though the old flat keys stay in root.
            final CompoundTag bell = root.contains(ROOT, Tag.TAG_COMPOUND) ? root.getCompound(ROOT) : bellData(stack);
            bell.put(MARKERS, saveMarkers(markers));
            root.put(ROOT, bell);
        });
    }

    private static void clearBinding(ItemStack stack, boolean clearMarkers) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, root -> {
            // The only call here passes false, so the markers are kept while id, dimension, home
            // and facing are dropped.
            final CompoundTag bell = root.contains(ROOT, Tag.TAG_COMPOUND) ? root.getCompound(ROOT) : bellData(stack);
            bell.remove("Golem");
            bell.remove("Dimension");
            bell.remove("Home");
            bell.remove("HomeFacing");
            if (clearMarkers) {
                bell.remove(MARKERS);
            }
            // An empty bell compound is removed entirely, so the stack does not keep an empty
            // entry.
            if (bell.isEmpty()) {
                root.remove(ROOT);
            } else {
                root.put(ROOT, bell);
            }
        });
    }

    /**
     * List order is preserved, matching the order changeMarker builds.
     */
    public static ListTag saveMarkers(List<GolemMarker> markers) {
        final ListTag list = new ListTag();
        for (GolemMarker marker : markers) {
            list.add(marker.save());
        }
        return list;
    }

    public static List<GolemMarker> loadMarkers(ListTag list) {
        final ArrayList<GolemMarker> markers = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); i++) {
            markers.add(GolemMarker.load(list.getCompound(i)));
        }
        // The result is immutable; changeMarker wraps it in an ArrayList before editing.
        return List.copyOf(markers);
    }
}
