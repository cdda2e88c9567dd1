/* Stand-in for the platform's skill data source. */
package kd.bos.ext.fi.fatvs.skilldata;

public interface ISkillRunnable {
    SkillRunResult pullData(SkillRunContext runContext);
}
