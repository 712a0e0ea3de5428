/*
 * BlockNode adding nothing; ScriptParser creates it for LABEL.
 */
package app.script;

class OpLabel extends BlockNode {
    public OpLabel() {

    }

}
