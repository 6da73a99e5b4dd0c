/*
 * Abstract matcher holding a found flag, false at construction and after reset; subclasses supply
 * matches.
 */
package unnamed;

public abstract class ResponseMatcher extends HexUtil {
	protected boolean found;
	
	public ResponseMatcher(CBusUnitInfo unit) {
		super(unit);
		this.found = false;
	}
	
	@Override
	public void reset() {
		super.reset();
		this.found = false;
	}
	
	public abstract boolean matches(String response);
	
	public final boolean isFound() {
		return this.found;
	}
}
