package unnamed;

/**
 * The bus load of a catalog unit: current drawn, current supplied and impedance.
 */
public final class UnitLoad {
    public int currentDrawn;
    public int currentSupplied;
    public int impedance;

    /**
     * Stored as given; nothing here checks ranges or ties the values together.
     */
    public UnitLoad(int currentDrawn, int currentSupplied, int impedance) {
        this.currentDrawn = currentDrawn;
        this.currentSupplied = currentSupplied;
        this.impedance = impedance;
    }
}
