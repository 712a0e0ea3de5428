/*
 * BlockNode adding nothing; ScriptParser creates it for NULLARY.
 */
package app.script;

class OpNullary extends BlockNode {
    public OpNullary() {

    }

}
