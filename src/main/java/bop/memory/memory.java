package bop.memory;

/**
 * Empty placeholder class.
 * 
 */
public class memory {

	/**
	 * Holds no fields, and constructing it has no effect.
	 */
	public memory() {}
	
}
