// Stand-in for AE2's AEConfig: the client/common settings the add-on reads, as plain fields.
package appeng.core;

public class AEConfig {
    private static final AEConfig INSTANCE = new AEConfig();

    private boolean clearGridOnClose;

    public static AEConfig instance() {
        return INSTANCE;
    }

    public boolean isClearGridOnClose() {
        return clearGridOnClose;
    }

    public void setClearGridOnClose(boolean clearGridOnClose) {
        this.clearGridOnClose = clearGridOnClose;
    }
}
