/* Backend stand-in, projects (ProjectService): each user's projects and which one is the default. */
package com.selvivex.stubs.backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Projects {
    static void register(Backend backend) {
        Map<String, List<Map<String, Object>>> byUser = new LinkedHashMap<>();
        backend.route("POST", "/project/getProjectList", call -> {
            List<Map<String, Object>> list = byUser.getOrDefault(backend.accounts.current(call).id, new ArrayList<>());
            Map<String, Object> page = new LinkedHashMap<>();
            page.put("total", list.size());
            page.put("projectRespList", list);
            return page;
        });
        backend.route("POST", "/project/add", call -> {
            List<Map<String, Object>> list = byUser.computeIfAbsent(backend.accounts.current(call).id, id -> new ArrayList<>());
            Map<String, Object> project = new LinkedHashMap<>();
            project.put("projectId", "p" + (1000 + list.size()));
            project.put("projectName", call.required("projectName"));
            project.put("fullAddress", call.required("fullAddress"));
            project.put("projectManager", call.param("projectManager"));
            project.put("projectManagerPhone", call.param("projectManagerPhone"));
            project.put("companyId", call.param("companyId"));
            project.put("latestLocation", call.param("latitude") + "," + call.param("longitude"));
            project.put("defaultStatus", list.isEmpty() ? 1 : 0);
            list.add(project);
            return project;
        });
        backend.route("POST", "/project/updateDefaultStatus", call -> {
            String id = call.required("projectId");
            List<Map<String, Object>> list = byUser.getOrDefault(backend.accounts.current(call).id, new ArrayList<>());
            if (list.stream().noneMatch(p -> id.equals(p.get("projectId")))) throw new Backend.ApiError(1, "项目不存在");
            for (Map<String, Object> p : list) p.put("defaultStatus", id.equals(p.get("projectId")) ? 1 : 0);
            return null;
        });
        backend.route("POST", "/project/getDefault", call -> {
            for (Map<String, Object> p : byUser.getOrDefault(backend.accounts.current(call).id, new ArrayList<>())) {
                if (Integer.valueOf(1).equals(p.get("defaultStatus"))) return p;
            }
            return null;
        });
    }
}
