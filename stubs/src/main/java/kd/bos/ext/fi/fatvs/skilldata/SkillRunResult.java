/* Stand-in for the platform's skill run result. */
package kd.bos.ext.fi.fatvs.skilldata;

import java.util.Date;
import java.util.List;

import kd.bos.ai.util.JsonUtil;

public class SkillRunResult {

    private String skillNum;
    private Date date;
    private List<?> data;
    private int failCount;
    private int totalCount;

    public String getSkillNum() {
        return skillNum;
    }

    public void setSkillNum(String skillNum) {
        this.skillNum = skillNum;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public List<?> getData() {
        return data;
    }

    public void setData(List<?> data) {
        this.data = data;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public String toString() {
        return JsonUtil.encodeToString(this);
    }
}
