// Stand-in for AE2's PatternContainerGroup: how a pattern container is shown (icon, name, tooltip).
package appeng.api.implementations.blockentities;

import java.util.List;

import net.minecraft.network.chat.Component;

import appeng.api.stacks.AEItemKey;

public record PatternContainerGroup(AEItemKey icon, Component name, List<Component> tooltip) {
}
