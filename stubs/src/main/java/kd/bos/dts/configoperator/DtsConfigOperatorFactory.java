// Stand-in for the host platform's kd.bos.dts.configoperator.DtsConfigOperatorFactory: gives the config operator.
package kd.bos.dts.configoperator;

public class DtsConfigOperatorFactory {
    private static final DtsConfigOperator DEFAULT = new DtsConfigOperator();

    private DtsConfigOperatorFactory() {
    }

    public static DtsConfigOperator getDefault() {
        return DEFAULT;
    }
}
