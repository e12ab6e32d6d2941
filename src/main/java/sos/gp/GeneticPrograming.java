package sos.gp;

/**
 * Holds a population of Indivisual objects with one fitness value each.
 */
public class GeneticPrograming {
    // //////////////////////////////////////////////////
    // Fields
    // //////////////////////////////////////////////////

    public double crossOver;
    public double mutation;
    public double copy;
    private int nIndivisual;
    private Indivisual[] ind;
    private double[] fittness;

    // //////////////////////////////////////////////////
    // Methods
    // //////////////////////////////////////////////////

    /**
     * Create 1 generation offspring.
     */
    public final void makeNextGeneration() {
        // Fitness is computed after hybridizing, so it scores the new generation.
        hybridize();
        calcFittness();
    }

    /**
     * Hybridize the offsprings for making next generation.
     */
    private final void hybridize() {
    }

    /**
     * Calculates fittness values of each offsprings.
     */
    protected void calcFittness() {
    }

}
