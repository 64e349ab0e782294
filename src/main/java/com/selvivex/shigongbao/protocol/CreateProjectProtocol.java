/*
 * Carries the fields for creating a project, all as strings, with a toString for logging.
 * Location, manager contact and company id travel together in one flat object.
 */
package com.selvivex.shigongbao.protocol;

public class CreateProjectProtocol {

    public String area;
    public String city;
    public String companyId;
    public String fullAddress;
    public String latitude;
    public String longitude;
    public String projectManager;
    public String projectManagerPhone;
    public String projectName;
    public String province;

    @Override
    public String toString() {
        // Fields print in a different order from their declaration, starting with province. A null
        // field prints inside quotes, for example province='null'.
        return "CreateProjectProtocol{" +
                "province='" + province + '\'' +
                ", area='" + area + '\'' +
                ", city='" + city + '\'' +
                ", companyId='" + companyId + '\'' +
                ", fullAddress='" + fullAddress + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", projectManager='" + projectManager + '\'' +
                ", projectManagerPhone='" + projectManagerPhone + '\'' +
                ", projectName='" + projectName + '\'' +
                '}';
    }
}
