/*
 * Gives the adjunct data bean contract a name within this package without adding any members.
 */
package app.form3;

import bean.AdjunctDataBean;

public interface AdjunctDataSource extends AdjunctDataBean {
}
