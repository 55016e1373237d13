// Stand-in for NeoForge's ModelData: extra values a block entity hands its model (none here but the empty set).
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {}
}
