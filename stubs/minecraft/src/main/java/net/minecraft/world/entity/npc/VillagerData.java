// Stand-in for Minecraft's VillagerData: a villager's type, profession and trade level.
package net.minecraft.world.entity.npc;

public record VillagerData(VillagerType type, VillagerProfession profession, int level) {
    public VillagerType getType() {
        return type;
    }

    public VillagerProfession getProfession() {
        return profession;
    }

    public int getLevel() {
        return level;
    }

    public VillagerData setType(VillagerType type) {
        return new VillagerData(type, profession, level);
    }

    public VillagerData setProfession(VillagerProfession profession) {
        return new VillagerData(type, profession, level);
    }

    /**
     * Keeps any level, even below 1, where Minecraft raises it to 1.
     */
    public VillagerData setLevel(int level) {
        return new VillagerData(type, profession, level);
    }
}
