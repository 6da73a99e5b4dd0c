/*
 * Action-type instruction with no fields beyond Instruction; PacketHelper builds its NOP entries
 * from it.
 */
package unnamed;

public final class ActionInstruction extends Instruction {
}
