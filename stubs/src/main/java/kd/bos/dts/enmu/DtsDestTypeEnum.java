// Stand-in for the host platform's kd.bos.dts.enmu.DtsDestTypeEnum: where a data-transfer config sends data.
package kd.bos.dts.enmu;

public enum DtsDestTypeEnum {
    FULLTEXT
}
