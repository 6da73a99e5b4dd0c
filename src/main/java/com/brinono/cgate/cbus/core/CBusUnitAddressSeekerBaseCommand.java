package com.brinono.cgate.cbus.core;

import java.util.ArrayList;

import unnamed.CBusCommand;
import unnamed.CBusUnitInfo;
import unnamed.HexUtil;
import unnamed.UnitParameterCommand;

/**
 * Base of the address seekers: runs one identify request on its own thread, lets every unit at
 * the address answer, and classifies the replies through {@link #evaluate()}.
 */
public abstract class CBusUnitAddressSeekerBaseCommand
  extends HexUtil
  implements Runnable
{
  /** What the replies at one address showed. */
  public static enum SeekerResponse
  {
    NONE, SINGLE, DUPLICATES, OLD
  }

  /** The request sent to the address; set by the subclass constructor. */
  public UnitParameterCommand parameterCommand;
  public int unitAddress;
  /** Set once the request has returned, whatever its outcome. */
  public boolean finished = false;
  /** Set last in {@link #run()}, after the replies have been evaluated. */
  public boolean completed = false;
  /** Set by evaluate once it has looked at the replies of a finished request. */
  public boolean evaluated = false;

  public CBusUnitAddressSeekerBaseCommand(CBusUnitInfo first)
  {
    super(first);
  }

  /** Classifies the replies received so far. */
  protected abstract SeekerResponse evaluate();

  @Override
  public void run()
  {
    try
    {
      // Replies from every unit at the address collect in the command's line commands while this
      // runs.
      parameterCommand.send();
    }
    catch (CBusCommandException e)
    {
      // no reply: evaluate sees an empty reply list
    }
    // finished is set before evaluate and completed after it, so pollers of completed see an
    // evaluated result.
    finished = true;
    evaluate();
    completed = true;
  }

  public final int getAddress()
  {
    return unitAddress;
  }

  public final SeekerResponse getResponse()
  {
    // Each call evaluates again; nothing is cached.
    return evaluate();
  }

  public final boolean isResolved()
  {
    return evaluated;
  }

  /** The replies the request has collected, oldest first. */
  public final ArrayList<CBusCommand> getReplies()
  {
    ArrayList<CBusCommand> replies = new ArrayList<CBusCommand>();
    if (parameterCommand == null)
    {
      return replies;
    }
    CBusCommand[] lines = parameterCommand.getLineCommands();
    // The loop is bounded by both the received count and the array length; empty slots are
    // skipped.
    for (int i = 0; i < parameterCommand.getReceivedLines() && i < lines.length; i++)
    {
      if (lines[i] != null)
      {
        replies.add(lines[i]);
      }
    }
    return replies;
  }

  @Override
  public boolean matchesEcho(String data)
  {
    // Seekers never claim echo or reply lines through these checks.
    return false;
  }

  @Override
  public boolean matchesReply(String data)
  {
    return false;
  }
}
