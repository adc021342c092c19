/* Stand-in for the FESA framework library (not served anywhere): only the members the FESA plug-in calls. */
package cern.fesa.controllayer;

/** Who works with the repository, and whether new projects are shared into it. */
public class FesaRepositoryConfigurator
{
	private String login = "";
	private String password = "";
	private boolean shareAutomatically;

	public String getLogin()
	{
		return login;
	}

	public void setLogin(final String login)
	{
		this.login = login == null ? "" : login;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(final String password)
	{
		this.password = password == null ? "" : password;
	}

	public void setShareAutomatically(final boolean share)
	{
		shareAutomatically = share;
	}
}
