/*
 * Lets one player record their completed Thaumcraft research in a tome so another player can learn
 * it. The first server-side use on an unassigned tome binds it to the user, storing their name,
 * UUID and a deduplicated, capped list of research keys. Later uses take the owner's current
 * research if the owner is online, found by UUID and then by name, and otherwise fall back to the
 * stored snapshot. Each key is then passed to TCResearchManager.complete. Reads work on a copied
 * tag and also accept the older player and research keys.
 */
package thaumic.tinkerer.common.item;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

import thaumcraft.common.research.TCResearchManager;

public final class KnowledgeSharingTomeItem extends Item {

    /**
     * Upper bound on distinct keys kept by boundedResearch, both when writing a tome and when
     * reading one.
     */
    public static final int MAX_RESEARCH_SNAPSHOT = 4096;

    private static final String OWNER = "ttResearchOwner";
    private static final String OWNER_ID = "ttResearchOwnerId";
    private static final String RESEARCH = "ttResearchSnapshot";
    private static final String LEGACY_OWNER = "player";
    private static final String LEGACY_RESEARCH = "research";
    private static final String NON_ASSIGNED = "[none]";

    public KnowledgeSharingTomeItem(Properties properties) {
        super(properties);
    }

    public static boolean assigned(ItemStack stack) {
        String owner = owner(stack);
        // A tome is unassigned when the owner is blank or ends in the placeholder, which owner()
        // returns when neither name key is present.
        return !owner.isBlank() && !owner.endsWith(NON_ASSIGNED);
    }

    public static String owner(ItemStack stack) {
        CompoundTag tag = data(stack);
        if (tag.contains(OWNER, Tag.TAG_STRING)) return tag.getString(OWNER);
        if (tag.contains(LEGACY_OWNER, Tag.TAG_STRING)) return tag.getString(LEGACY_OWNER);
        return NON_ASSIGNED;
    }

    public static Optional<UUID> ownerId(ItemStack stack) {
        CompoundTag tag = data(stack);
        return tag.hasUUID(OWNER_ID) ? Optional.of(tag.getUUID(OWNER_ID)) : Optional.empty();
    }

    public static List<String> snapshot(ItemStack stack) {
        CompoundTag tag = data(stack);
        // The current key wins only when it holds a list; otherwise the legacy key is read, and
        // getList yields an empty list if neither matches.
        String listKey = tag.contains(RESEARCH, Tag.TAG_LIST) ? RESEARCH : LEGACY_RESEARCH;
        ListTag list = tag.getList(listKey, Tag.TAG_STRING);
        return boundedResearch(IntStream.range(0, list.size()).mapToObj(list::getString).toList());
    }

    public static int bind(ItemStack tome, Player player) {
        // The keys are bounded before writing, so the returned count equals the size of the stored
        // list.
        List<String> keys = boundedResearch(TCResearchManager.completedKeys(player));
        CustomData.update(DataComponents.CUSTOM_DATA, tome, tag -> {
            tag.putString(OWNER, player.getGameProfile().getName());
            tag.putUUID(OWNER_ID, player.getUUID());
            ListTag list = new ListTag();
            keys.forEach(key -> list.add(StringTag.valueOf(key)));
            tag.put(RESEARCH, list);
        });
        return keys.size();
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack tome = player.getItemInHand(hand);
        // The client returns success at once; binding and learning run only on the server.
        if (level.isClientSide) return InteractionResultHolder.success(tome);
        // Using an unassigned tome binds it to the user instead of teaching anything.
        if (!assigned(tome)) {
            int written = bind(tome, player);
            player.displayClientMessage(Component.translatable(
                    "message.thaumic_tinkerer.sharing_tome.written", written), false);
            return InteractionResultHolder.success(tome);
        }

        // A user who is not a server player gets the stored snapshot; the snapshot itself is not
        // refreshed on this path.
        List<String> keys = researchForUse(tome, player instanceof ServerPlayer server ? server : null);
        int learned = 0;
        for (String key : keys) {
            // Only keys that complete reports as true are counted, and that count goes into the
            // synced message.
            if (TCResearchManager.complete(player, key, false)) learned++;
        }
        player.displayClientMessage(Component.translatable(
                "message.thaumic_tinkerer.sharing_tome.synced", owner(tome), learned), false);
        return InteractionResultHolder.success(tome);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(assigned(stack)
                ? Component.translatable("tooltip.thaumic_tinkerer.sharing_tome.owner", owner(stack), snapshot(stack).size())
                .withStyle(ChatFormatting.AQUA)
                : Component.translatable("tooltip.thaumic_tinkerer.sharing_tome.unassigned").withStyle(ChatFormatting.GRAY));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    private static List<String> researchForUse(ItemStack tome, ServerPlayer reader) {
        // With no server, the stored snapshot is the only source.
        if (reader == null || reader.getServer() == null) return snapshot(tome);
        ServerPlayer source = ownerId(tome)
                .map(reader.getServer().getPlayerList()::getPlayer)
                .orElse(null);
        // The name lookup covers tomes with no stored UUID and owners not found by UUID.
        if (source == null) source = reader.getServer().getPlayerList().getPlayerByName(owner(tome));
        if (source != null) return boundedResearch(TCResearchManager.completedKeys(source));
        return snapshot(tome);
    }

    /**
     * Drops null keys, blank keys and duplicates, keeps first-seen order, and stops once
     * MAX_RESEARCH_SNAPSHOT unique keys are held. For example, [a, blank, a, b] becomes [a, b].
     * The returned list is unmodifiable.
     */
    private static List<String> boundedResearch(List<String> keys) {
        LinkedHashSet<String> unique = new LinkedHashSet<>();
        for (String key : keys) {
            if (key == null || key.isBlank()) continue;
            unique.add(key);
            if (unique.size() >= MAX_RESEARCH_SNAPSHOT) break;
        }
        return List.copyOf(unique);
    }

    private static CompoundTag data(ItemStack stack) {
        // Works on a copy so reads never change the stack; a stack without custom data yields an
        // empty tag.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }
}
