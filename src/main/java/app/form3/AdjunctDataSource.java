package app.form3;

import camera.AdjunctDataBean;

/**
 * Adjunct data source with the contract of AdjunctDataBean.
 */
public interface AdjunctDataSource extends AdjunctDataBean {
}
