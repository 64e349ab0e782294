/* Backend stand-in, the user centre (personal information, authentication, company, profile, settings, feedback, invitation, favourites, files). */
package com.selvivex.stubs.backend;

class Profiles {
    static void register(Backend backend) {
    }
}
