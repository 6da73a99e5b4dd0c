/*
 * Writes eight key function indicators to one unit. It reads an application, a unit id from 0 to
 * 255 and eight values from 0 to 15. For each resolved label-supporting application, it packs the
 * eight values into four bytes of a FourPartCommand and executes it. Command failures become
 * MethodException and are reported as 408, parameter and number errors as 405, and objects without
 * label support as 402. Every path returns false.
 */
package unnamed;

import com.brinono.cgate.cbus.app.LabelSupportingApplication;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Sets the 8 Key Function Indicators on a DLT Labelling unit.
 * Each indicator is a value from 0 to 15.
 */
public final class SetKeyFunctionIndicators extends Command {

	/** Creates a new command instance. */
	public SetKeyFunctionIndicators() {
		accessChecker = new AccessLevel(4);
		name = "Set Key Function Indicators on a DLT Labelling unit";
	}

	// COMMAND:

	@Override
	protected final boolean execute(
			final AccessContext caller, final StringTokenizer arg,
			final Response response) {

		String appSpecifier;
		EntityList targets;
		int unitId;
		int kfi1, kfi2, kfi3, kfi4, kfi5, kfi6, kfi7, kfi8;

		try {
			appSpecifier = nextArgument(arg);
			targets = resolveObjects(
					appSpecifier, response, "<application>", caller
					);
			unitId = requireIntegerInRange(
					nextArgument(arg), response, "<unit-id>", 0, 255
					);

			// All eight values must be present and each must be in 0 to 15, because two of them
			// share one byte below. Any bad value stops the command before anything is sent.
			kfi1 = requireIntegerInRange(
					nextArgument(arg), response, "<kfi-1>", 0, 15
					);
			kfi2 = requireIntegerInRange(
					nextArgument(arg), response, "<kfi-2>", 0, 15
					);
			kfi3 = requireIntegerInRange(
					nextArgument(arg), response, "<kfi-3>", 0, 15
					);
			kfi4 = requireIntegerInRange(
					nextArgument(arg), response, "<kfi-4>", 0, 15
					);
			kfi5 = requireIntegerInRange(
					nextArgument(arg), response, "<kfi-5>", 0, 15
					);
			kfi6 = requireIntegerInRange(
					nextArgument(arg), response, "<kfi-6>", 0, 15
					);
			kfi7 = requireIntegerInRange(
					nextArgument(arg), response, "<kfi-7>", 0, 15
					);
			kfi8 = requireIntegerInRange(
					nextArgument(arg), response, "<kfi-8>", 0, 15
					);

			checkNoExtraTokens(arg, response);
		}

		catch (Command.ArgException e) {
			return false;
		}

		for (Enumeration en = targets.elements(); en.hasMoreElements();) {
			final ManagedObject o = (ManagedObject) en.nextElement();
			if (o instanceof LabelSupportingApplication) {
				final LabelSupportingApplication app =
						(LabelSupportingApplication) o;

				try {
					// One session both builds the command and supplies its binding context.
					final CBusUnitInfo session = response.createResultInfo();
					final FourPartCommand fpc = new FourPartCommand(session);
					fpc.bind(
							LabelSupportingApplication.getContext(session),
							app.getNetwork()
							);
					// Two indicators per byte: the lower-numbered one in the low nibble
					fpc.channelId = unitId;
					// For example, kfi1 = 3 and kfi2 = 10 give (10 << 4) + 3 = 163, or 0xa3. The &
					// 0xf masks keep each value to four bits, so it cannot spill into its
					// neighbour.
					fpc.pairOne = ((kfi2 & 0xf) << 4) + (kfi1 & 0xf);
					fpc.pairTwo = ((kfi4 & 0xf) << 4) + (kfi3 & 0xf);
					fpc.pairThree = ((kfi6 & 0xf) << 4) + (kfi5 & 0xf);
					fpc.pairFour = ((kfi8 & 0xf) << 4) + (kfi7 & 0xf);

					try {
						// A network failure is rewrapped so the shared MethodException handler
						// reports it as 408 for this target only, and the loop continues.
						fpc.execute();
					} catch (CBusCommandException cbce) {
						throw new MethodException("command failed: " + cbce.getMessage());
					}
					// Report Success
					sendOk(response);

				}

				catch (MethodParameterException e) {
					response.setPendingReply(
							405,
							appSpecifier + " (" + e.getMessage() + ")"
							);
				}

				catch (MethodException e) {
					response.setPendingReply(
							408,
							appSpecifier + " (" + e.getMessage() + ")"
							);
				}

				catch (NumberFormatException e) {
					response.setPendingReply(
							405,
							appSpecifier + " (" + e.getMessage() + ")"
							);
				}
			}

			else {
				// A resolved object without label support gets a 402 reply naming the original
				// specifier.
				response.setPendingReply(402, appSpecifier);
			}
		}

		return false;

	}

}
