/*
 * OpBase node adding nothing; ScriptParser creates it for PAIR.
 */
package app.script;

class OpPair extends OpBase {

    public OpPair() {

    }

}
