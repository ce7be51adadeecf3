/*
 * Declares an empty model class with no fields or methods.
 */
package ib.soda.model;

public class SodaError
{
	
}
