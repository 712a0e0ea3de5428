/*
 * Reports the first layer query result, with its layer bean, to the callback, or two nulls when
 * the list is empty.
 */
package pointquery;

import com.lorvetec.common.biz.pointquery.bean.IPQCallback;
import com.lorvetec.common.biz.pointquery.bean.LayerQueryData;
import com.lorvetec.common.biz.pointquery.bean.PointData;

import java.util.List;

public final class PointQueryDispatcher {
    public static void dispatchResult(IPQCallback callback, List layerQueryData) {
        if (layerQueryData.size() > 0) {
            // Only the first entry is used; it is cast to LayerQueryData, which the assignment
            // shows is a PointData.
            PointData getPointData = (LayerQueryData) layerQueryData.get(0);
            callback.onSuccessful(getPointData.getLayerBean(), getPointData);
        } else {
            callback.onSuccessful(null, null);
        }
    }
}
