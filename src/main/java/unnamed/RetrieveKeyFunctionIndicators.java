/*
 * Reads the eight key function indicators of one unit. For each resolved label-supporting
 * application, it sends a BlockCommand aimed at the unit id, executes it, and expects exactly one
 * reply line. That line is parsed into levels, and the first eight are sent as 300 replies named
 * kfi1 to kfi8. No reply or more than one reply gives 524 with the application's signature. A
 * parse failure or a network failure is raised as MethodException and reported as 408. Every path
 * returns false.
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
 * Retrieves the 8 Key Function Indicators from a DLT Labelling unit and
 * reports each as a <code>kfiN=value</code> line.
 */
public final class RetrieveKeyFunctionIndicators extends Command {

	/** Creates a new command instance. */
	public RetrieveKeyFunctionIndicators() {
		accessChecker = new AccessLevel(4);
		name = "Retrieve Key Function Indicators from a DLT Labelling unit";
	}

	// COMMAND:

	@Override
	protected final boolean execute(
			final AccessContext caller, final StringTokenizer arg,
			final Response response) {

		String appSpecifier;
		EntityList targets;
		int unitId;

		try {
			appSpecifier = nextArgument(arg);
			targets = resolveObjects(
					appSpecifier, response, "<application>", caller
					);
			unitId = requireIntegerInRange(
					nextArgument(arg), response, "<unit-id>", 0, 255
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

					// Two separate result infos are created here: one for the command and one for
					// its binding context.
					final BlockCommand block = new BlockCommand(
							response.createResultInfo());
					block.bind(
							LabelSupportingApplication.getContext(response.createResultInfo()),
							app.getNetwork()
							);
					block.setTarget(unitId);

					try {

						block.execute();

						// Only a single reply line is accepted. Zero lines and more than one line
						// are both reported as 524, with different text.
						if (block.getReceivedLines() == 0) {
							response.setPendingReplyWithSignature(
									524,
									app.signature, "No response."
									);
						} else if (block.getReceivedLines() > 1) {
							response.setPendingReplyWithSignature(
									524,
									app.signature, "Too many responses."
									);
						} else {

							final String reply = block.getLineText(0);
							int levels[];

							// A null result means the line could not be parsed. The loop below
							// reads indexes 0 to 7, so a non-null array must hold at least eight
							// entries.
							levels = BlockCommand.parseLevels(reply);
							if (levels != null) {
								for (int i = 0; i < 8; i++) {
									// Indicators are numbered from 1, so index 0 is reported as
									// kfi1 and index 7 as kfi8.
									response.setPendingReply(
											300, "kfi"
											+ String.valueOf(i + 1) + "=" + levels[i]
											);
								}
							} else {
								throw new MethodException("Could not extract KFI values");
							}
						}
					} catch (CBusCommandException cbce) {
						// Rewrapping the network failure lets the shared MethodException handler
						// report it as 408 for this application only.
						throw new MethodException("command failed: " + cbce.getMessage());
					}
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
				response.setPendingReply(402, appSpecifier);
			}
		}

		return false;

	}

}
