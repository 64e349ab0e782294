/*
 * Describes one project with its company, location, manager contact, default flag and nested
 * address, with a toString for logging.
 */
package com.selvivex.shigongbao.protocol;

public class ProjectProtocol {

    /**
     * Starts with a placeholder name that stays until the value is overwritten.
     */
    public String projectName = "我是一个测试项目，默认的那种";

    public String companyId;

    public String projectId;

    public String fullAddress;

    public String latestLocation;

    public String projectManager;

    public String projectManagerPhone;

    public int defaultStatus;

    /**
     * Nested address record; toString leaves it out.
     */
    public ProjectAddressProtocol address;

    @Override
    public String toString() {
        // The output omits address; a null string field prints as 'null' in quotes, and
        // defaultStatus prints as a bare number.
        return "ProjectBean{" +
                "companyId='" + companyId + '\'' +
                ", projectId='" + projectId + '\'' +
                ", projectName='" + projectName + '\'' +
                ", fullAddress='" + fullAddress + '\'' +
                ", latestLocation='" + latestLocation + '\'' +
                ", projectManager='" + projectManager + '\'' +
                ", projectManagerPhone='" + projectManagerPhone + '\'' +
                ", defaultStatus=" + defaultStatus +
                '}';
    }
}
