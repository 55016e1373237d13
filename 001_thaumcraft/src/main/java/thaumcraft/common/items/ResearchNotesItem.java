/*
 * Research note item that completes its research when used once the note is complete, plus
 * requestFor, the server-side routine that writes a new note from paper and scribing tools. Note
 * contents live in the stack's custom data through ResearchNoteData, which use, getName and the
 * tooltip all read. An UnknownResearch flag marks a note not yet tied to an entry. Using such a
 * note turns it into a real note for hidden research, or into knowledge fragments when none is
 * left.
 */
package thaumcraft.common.items;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import thaumcraft.api.IScribeTools;
import thaumcraft.common.network.TCNetwork;
import thaumcraft.common.registry.TCItems;
import thaumcraft.common.research.ResearchNoteData;
import thaumcraft.common.research.TCResearchIndex;
import thaumcraft.common.research.TCResearchManager;

public final class ResearchNotesItem extends Item {
    public static final String UNKNOWN_RESEARCH_TAG = "UnknownResearch";

    public ResearchNotesItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide) {
            ResearchNoteData note = ResearchNoteData.read(stack);
            // If the player has no hidden research left, the unknown note is spent and 7 to 9
            // fragments drop at half eye height; otherwise a note for that research is generated.
            if (isUnknown(stack)) {
                TCResearchIndex.Entry hidden = TCResearchManager.findHiddenResearch(player);
                if (hidden == null) {
                    stack.shrink(1);
                    ItemStack fragments = new ItemStack(TCItems.KNOWLEDGE_FRAGMENT.get(), 7 + player.getRandom().nextInt(3));
                    level.addFreshEntity(new ItemEntity(level, player.getX(), player.getY() + player.getEyeHeight() / 2.0D,
                            player.getZ(), fragments));
                    level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 0.75F, 0.65F);
                } else {
                    ResearchNoteData generated = ResearchNoteData.create(hidden, player.getRandom());
                    if (generated != null) {
                        // Clearing the custom data first drops the UnknownResearch flag before the
                        // generated note is written; if generation returns null the stack stays
                        // unknown and unchanged.
                        stack.remove(DataComponents.CUSTOM_DATA);
                        generated.write(stack);
                        level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS,
                                0.75F, 1.0F);
                    }
                }
            } else if (note != null && note.complete() && !TCResearchManager.has(player, note.key())) {
                // Only a complete note for research the player lacks gets here. The stack is spent
                // only when completion succeeds; otherwise the player is told the requisites are
                // missing and keeps the note.
                boolean completed = TCResearchManager.completeIfAvailable(player, note.key());
                if (completed) {
                    stack.shrink(1);
                    level.playSound(null, player.blockPosition(), SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS,
                            0.75F, 1.0F);
                    if (player instanceof ServerPlayer serverPlayer) {
                        TCNetwork.sendResearchSync(serverPlayer, false, note.key());
                    }
                } else {
                    player.displayClientMessage(Component.translatable("message.thaumcraft.research_requisites"), false);
                }
            }
        }
        // Success is returned on both sides even when nothing changed, such as for an incomplete
        // note or research already known.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public Component getName(ItemStack stack) {
        ResearchNoteData note = ResearchNoteData.read(stack);
        // A complete note is named as a discovery; any other stack, including one with no note
        // data, is named as research notes.
        return Component.translatable(note != null && note.complete()
                ? "item.thaumcraft.discovery" : "item.thaumcraft.research_notes");
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        ResearchNoteData note = ResearchNoteData.read(stack);
        if (isUnknown(stack)) {
            tooltip.add(Component.translatable("item.thaumcraft.research_notes.unknown.1").withStyle(ChatFormatting.GOLD));
            tooltip.add(Component.translatable("item.thaumcraft.research_notes.unknown.2").withStyle(ChatFormatting.BLUE));
        } else if (note != null) {
            tooltip.add(Component.translatable("tc.research_name." + note.key()).withStyle(ChatFormatting.GOLD));
            tooltip.add(Component.translatable("tc.research_text." + note.key())
                    .withStyle(ChatFormatting.ITALIC, ChatFormatting.DARK_PURPLE));
            TCResearchIndex.entry(note.key()).ifPresent(entry -> {
                if (entry.warp() > 0) {
                    // The warp shown is capped at 5, and entries without warp add no line.
                    tooltip.add(Component.translatable("tooltip.thaumcraft.forbidden", Math.min(5, entry.warp()))
                            .withStyle(ChatFormatting.DARK_PURPLE));
                }
            });
        }
        super.appendHoverText(stack, context, tooltip, flag);
    }

    public static boolean isUnknown(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getBoolean(UNKNOWN_RESEARCH_TAG);
    }

    /**
     * Returns true when a note was made, research was completed, or a note for this key already
     * exists, and false when nothing happened. The client-side, already-known and cannot-complete
     * checks come first, so none of those cases spends materials.
     */
    public static boolean requestFor(Player player, String key) {
        if (player.level().isClientSide || TCResearchManager.has(player, key)
                || !TCResearchManager.canComplete(player, key)) {
            return false;
        }
        TCResearchIndex.Entry entry = TCResearchIndex.entry(key).orElse(null);
        if (entry == null) {
            return false;
        }
        // Research with no safe aspects needs no note and is completed at once, with the client
        // synced only on success.
        if (entry.safeAspects().isEmpty()) {
            boolean completed = TCResearchManager.completeIfAvailable(player, key);
            if (completed && player instanceof ServerPlayer serverPlayer) {
                TCNetwork.sendResearchSync(serverPlayer, false, key);
            }
            return completed;
        }
        // Only the main inventory list is scanned. A note for the same key counts as handled and
        // returns true without spending anything.
        for (ItemStack stack : player.getInventory().items) {
            ResearchNoteData existing = stack.is(TCItems.RESEARCH_NOTES.get())
                    ? ResearchNoteData.read(stack) : null;
            if (existing != null && existing.key().equals(key)) {
                player.displayClientMessage(Component.translatable("message.thaumcraft.research_note_exists"), true);
                return true;
            }
        }
        // Each lookup returns the first matching slot or -1, and both must succeed before anything
        // is consumed.
        int paperSlot = findUsable(player, false);
        int toolsSlot = findUsable(player, true);
        if (paperSlot < 0 || toolsSlot < 0) {
            player.displayClientMessage(Component.translatable("message.thaumcraft.research_note_materials"), true);
            return false;
        }
        // The note is generated before any material is taken, so a null result leaves paper and
        // tools untouched.
        ResearchNoteData note = ResearchNoteData.create(entry, player.getRandom());
        if (note == null) {
            return false;
        }
        ItemStack result = new ItemStack(TCItems.RESEARCH_NOTES.get());
        note.write(result);
        if (!player.getAbilities().instabuild) {
            player.getInventory().getItem(paperSlot).shrink(1);
            ItemStack tools = player.getInventory().getItem(toolsSlot);
            // Damage rises by one and is clamped at the maximum. For example, a tool with maximum
            // 100 at damage 99 reaches 100, and isUsableScribingTool then rejects it; the tool is
            // not removed here.
            tools.setDamageValue(Math.min(tools.getMaxDamage(), tools.getDamageValue() + 1));
        }
        // With a full inventory the note is dropped at the player instead of being lost.
        if (!player.getInventory().add(result)) {
            player.drop(result, false);
        }
        player.level().playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS,
                0.65F, 1.0F);
        player.displayClientMessage(Component.translatable("tc.research.popup",
                Component.translatable("tc.research_name." + key)), false);
        return true;
    }

    private static int findUsable(Player player, boolean tools) {
        for (int slot = 0; slot < player.getInventory().items.size(); slot++) {
            ItemStack stack = player.getInventory().items.get(slot);
            if (tools ? isUsableScribingTool(stack) : stack.is(Items.PAPER)) {
                return slot;
            }
        }
        return -1;
    }

    public static boolean isUsableScribingTool(ItemStack stack) {
        // Scribing tools that cannot take damage are always usable; damageable ones stop being
        // usable once damage reaches the maximum.
        return stack.getItem() instanceof IScribeTools
                && (!stack.isDamageableItem() || stack.getDamageValue() < stack.getMaxDamage());
    }
}
