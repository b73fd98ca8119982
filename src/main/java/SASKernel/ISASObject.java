package SASKernel;

/**
 * An object of the SAS kernel.
 */
public interface ISASObject
{
}
