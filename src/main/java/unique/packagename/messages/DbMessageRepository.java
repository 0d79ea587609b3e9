/*
 * Abstract message repository base whose whole behavior comes from the login-keyed
 * DbMessageRepositoryLogined.
 */
package unique.packagename.messages;

public abstract class DbMessageRepository extends DbMessageRepositoryLogined {

}
