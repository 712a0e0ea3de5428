/*
 * Provides a base IAdjunct whose reads mostly return null or zero, while a few members route
 * through AdjunctAccessor with this instance as the argument. Table id and data id come from the
 * accessor's remark and description, and the upload flag comes from isAdjunctValid. Upload state,
 * create time and location writes are handed to the accessor. The id, custom info and classify
 * setters do nothing.
 */
package app.form3;

import com.calvira.dradavo.base.adjunct.AdjunctAccessor;
import com.calvira.dradavo.base.adjunct.AdjunctSettings;
import com.calvira.dradavo.base.adjunct.AdjunctType;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.MzLocation;

import java.util.HashMap;

public class AdjunctAdapter implements IAdjunct {
    @Override
    public String getAdjunctId() {
        return null;
    }

    @Override
    public String getAdjunctDir() {
        return null;
    }

    @Override
    public String getAdjunctName() {
        return null;
    }

    @Override
    public String getAdjunctPath() {
        return null;
    }

    @Override
    public String getDownloadAdjunctPath() {
        return null;
    }

    @Override
    public String getDownloadThumbnailPath() {
        return null;
    }


    @Override
    public String getThumbnailPath() {
        return null;
    }

    @Override
    public AdjunctType getAdjunctType(){
        return null;
    }

    /**
     * The table id is read as the accessor's remark for this instance, so no field is kept here.
     */
    @Override
    public String getTableId(){
        return AdjunctAccessor.getAdjunctRemark(this);
    };

    /**
     * The data id is the accessor's description for this instance.
     */
    @Override
    public String getDataId(){

        return AdjunctAccessor.getAdjunctDescription(this);
    };

    @Override
    public HashMap<String, String> getCustomInfo(){
        return null;
    };

    @Override
    public void setCustomInfo(HashMap<String, String> customInfo){

    };

    @Override
    public String getPhotographer(){
        return null;
    };

    /**
     * Upload state is read back through AdjunctAccessor.isAdjunctValid rather than from any local
     * field.
     */
    @Override
    public boolean isUpload(){
       return AdjunctAccessor.isAdjunctValid(this);
    };
    @Override
    public void setAdjunctId(String adjunctId){};

    @Override
    public void setUpload(boolean upload){
        AdjunctAccessor.setAdjunctUpload(this,upload);
    };

    /**
     * Returns 0 here, while setCreateTime passes its value on to AdjunctAccessor instead of
     * storing it.
     */
    @Override
    public long getCreateTime(){
        return 0;
    };

    @Override
    public void setCreateTime(long createTime){
        AdjunctAccessor.setAdjunctCreateTime(this,createTime);
    };

    @Override
    public MzLocation getLocation(){
        return null;
    };

    @Override
    public void setLocation(MzLocation loaction){
        AdjunctAccessor.setAdjunctLocation(this,loaction);
    };

    @Override
    public AdjunctSettings.AdjunctClassify getAdjunctClassify(){
        return null;
    };

    @Override
    public void setAdjunctClassify(AdjunctSettings.AdjunctClassify classify){};
}
