/*
 * OpBase node adding nothing; ScriptParser creates it for VOID.
 */
package app.script;

class OpVoid extends OpBase {

    public OpVoid() {

    }

}
