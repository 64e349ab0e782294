/*
 * Wraps a page of projects: a total count and the list of ProjectProtocol entries.
 */
package com.selvivex.shigongbao.protocol;

import java.util.List;

/**
 * json对象
 */
public class ProjectsProtocol {

    public int total;

    public List<ProjectProtocol> projectRespList;

}
