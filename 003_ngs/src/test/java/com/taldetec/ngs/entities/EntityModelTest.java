/*
 * JUnit integration test that builds one Hibernate SessionFactory over every @Entity class found
 * by scanning three packages on the classpath. It targets a MariaDB database with the MySQL
 * dialect, lets hbm2ddl create the tables, audits with the Envers validity strategy and keeps the
 * Hibernate Search index in memory. Each test body runs in its own session and transaction through
 * inTx. The tests cover a generic save-and-read of simple entities, a linked object graph with
 * audit and ngram search checks, and a workflow whose factory flag is null. start must build the
 * shared static factory before any test runs, and stop closes it.
 */
package com.taldetec.ngs.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taldetec.ngs.mgc.entities.AttributeMaster;
import com.taldetec.ngs.mgc.entities.ControlledVocabulary;
import com.taldetec.ngs.mgc.entities.Folder;
import com.taldetec.ngs.mgc.entities.Role;
import com.taldetec.ngs.mgc.entities.Specimen;
import com.taldetec.ngs.mgc.entities.SpecimenAttribute;
import com.taldetec.ngs.mgc.entities.SpecimenReadset;
import com.taldetec.ngs.mgc.entities.User;
import com.taldetec.ngs.mgc.entities.UserGroup;
import com.taldetec.ngs.mgc.entities.Version;
import com.taldetec.ngs.mgc.entities.VocabularyDetails;
import com.taldetec.ngs.mgc.util.VersionConstant;
import com.taldetec.ngs.ver.entities.Analysis;
import com.taldetec.ngs.ver.entities.AnalysisReport;
import com.taldetec.ngs.ver.entities.Container;
import com.taldetec.ngs.ver.entities.GRWorkflow;
import com.taldetec.ngs.ver.entities.ModuleStatus;
import com.taldetec.ngs.ver.entities.ReferenceFile;
import com.taldetec.ngs.ver.entities.keys.AnalysisSpecimenPK;
import com.taldetec.ngs.ver.entities.mappings.AnalysisSpecimen;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.annotations.Subselect;
import org.hibernate.cfg.Configuration;
import org.hibernate.envers.AuditReaderFactory;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.search.FullTextSession;
import org.hibernate.search.Search;
import org.hibernate.type.Type;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 1: one SessionFactory over the three entity packages on MariaDB (MySQL dialect), tables by
 * hbm2ddl with the _AUD tables of the validity strategy, Hibernate Search in memory.
 */
public class EntityModelTest {
	/**
	 * Connection settings come from system properties with local defaults; the final raw JDBC
	 * check in relationsAuditAndNgramSearch reuses the same values.
	 */
	static final String URL = System.getProperty("ngs.test.jdbc.url",
			"jdbc:mariadb://localhost:3306/ngs_test") ;
	static final String USER = System.getProperty("ngs.test.jdbc.user", "ngs");
	static final String PASSWORD = System.getProperty("ngs.test.jdbc.password", "ngs");
	/**
	 * Only classes under these packages and their subpackages are registered, so an entity
	 * elsewhere is unknown to the factory.
	 */
	static final String[] PACKAGES = { "com.taldetec.ngs.mgc.entities", "com.taldetec.ngs.ver.entities",
			"com.taldetec.ngs.mgc.report.entities" };

	/**
	 * Built once in start, closed in stop; inTx opens every session from it.
	 */
	private static SessionFactory sessionFactory;

	@BeforeClass
	public static void start() throws Exception {
		TestRoot.ensure();
		Configuration cfg = new Configuration();
		cfg.setProperty("hibernate.connection.driver_class", "org.mariadb.jdbc.Driver");
		cfg.setProperty("hibernate.connection.url", URL);
		cfg.setProperty("hibernate.connection.username", USER);
		cfg.setProperty("hibernate.connection.password", PASSWORD);
		cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.MySQLDialect");
		// "create" drops and recreates the schema when the factory is built, so each run starts
		// from empty tables but all tests in the run share one database.
		cfg.setProperty("hibernate.hbm2ddl.auto", "create");
		// The validity strategy adds an end-revision column to each _AUD table; the last assertion
		// of relationsAuditAndNgramSearch checks for it as REVEND.
		cfg.setProperty("org.hibernate.envers.audit_strategy", "org.hibernate.envers.strategy.ValidityAuditStrategy");
		// The in-memory index lives only as long as the factory, so search results come only from
		// entities saved in this run.
		cfg.setProperty("hibernate.search.default.directory_provider", "ram");
		// Classes must be added before buildSessionFactory; anything added later is ignored.
		for (String p : PACKAGES) {
			for (Class<?> c : entityClasses(p)) {
				cfg.addAnnotatedClass(c);
			}
		}
		sessionFactory = cfg.buildSessionFactory();
	}

	@AfterClass
	public static void stop() {
		if (sessionFactory != null) {
			sessionFactory.close();
		}
	}

	/**
	 * Resolves the package to a resource path such as com/taldetec/ngs/ver/entities and walks each
	 * classpath root holding it. new File(url.toURI()) requires that root to be a file-system
	 * directory, not a jar entry.
	 */
	static List<Class<?>> entityClasses(String pkg) throws Exception {
		List<Class<?>> result = new ArrayList<Class<?>>();
		for (URL url : java.util.Collections.list(Thread.currentThread().getContextClassLoader()
				.getResources(pkg.replace('.', '/')))) {
			collect(new File(url.toURI()), pkg, result);
		}
		return result;
	}

	private static void collect(File dir, String pkg, List<Class<?>> result) throws Exception {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				// Subdirectories extend the package name, e.g. com.taldetec.ngs.ver.entities plus
				// metadata gives com.taldetec.ngs.ver.entities.metadata.
				collect(f, pkg + "." + f.getName(), result);
			} else if (f.getName().endsWith(".class")) {
				// Stripping ".class" turns Outer$Inner.class into the binary name Outer$Inner,
				// which Class.forName accepts; loading also runs the class's static initialisers.
				Class<?> c = Class.forName(pkg + "." + f.getName().replace(".class", ""));
				// Plain beans such as SampleMetadata carry no @Entity and are skipped.
				if (c.isAnnotationPresent(Entity.class)) {
					result.add(c);
				}
			}
		}
	}

	/** Every entity kind with only its simple columns set is saved and read back. */
	@Test
	public void everyEntityKindIsSavedAndReadBack() throws Exception {
		int kinds = 0;
		for (ClassMetadata meta : sessionFactory.getAllClassMetadata().values()) {
			Class<?> c = meta.getMappedClass();
			// Skips read-only @Subselect views, entities with composite keys, types mapped from
			// outside com.taldetec, and entities that need a parent row that sample never
			// supplies.
			if (c.isAnnotationPresent(Subselect.class) || meta.getIdentifierType().isComponentType()
					|| !c.getPackage().getName().startsWith("com.taldetec") || needsParent(meta)) {
				continue;
			}
			// Requires a public no-argument constructor on every entity that gets this far.
			Object entity = c.newInstance();
			String[] names = meta.getPropertyNames();
			Object[] values = new Object[names.length];
			for (int i = 0; i < names.length; i++) {
				// A property spanning several columns, or with none, gets the name "_ID". A String
				// property there is nullable-foreign-key-like and left null, or else gets "_ID
				// value".
				String[] cols = ((org.hibernate.persister.entity.AbstractEntityPersister) meta).getPropertyColumnNames(names[i]);
				values[i] = sample(meta.getPropertyType(names[i]), cols.length == 1 && cols[0] != null ? cols[0] : "_ID",
						meta.getPropertyNullability()[i]);
				// Null samples are not set, so field defaults such as an initialised LinkedHashSet
				// stay in place.
				if (values[i] != null) {
					meta.setPropertyValue(entity, names[i], values[i]);
				}
			}
			Serializable id = inTx(s -> s.save(entity));
			// The read happens in a new session, so the row comes from the database rather than
			// the first session's cache.
			Object back = inTx(s -> s.get(c, id));
			assertNotNull(c.getName(), back);
			for (int i = 0; i < names.length; i++) {
				// Only String samples are compared after the round trip.
				if (values[i] instanceof String) {
					assertEquals(c.getSimpleName() + "." + names[i], values[i], meta.getPropertyValue(back, names[i]));
				}
			}
			kinds++;
		}
		// The lower bound catches a scan that finds too few classes, which would otherwise pass
		// with almost nothing saved.
		assertTrue("entity kinds saved: " + kinds, kinds > 40);
	}

	/**
	 * True when any property is an association marked not nullable. Such an entity cannot be
	 * inserted with the null that sample returns for associations.
	 */
	private static boolean needsParent(ClassMetadata meta) {
		for (int i = 0; i < meta.getPropertyNames().length; i++) {
			if (meta.getPropertyTypes()[i].isEntityType() && !meta.getPropertyNullability()[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Picks a value by property type. For example, FILEPATH gives "FILEPATH value", a nullable
	 * ENTITYID gives null, Integer gives 7 and Double gives 7.5. NAME_SEARCH stays null because
	 * setName fills it, and setting it would overwrite that derived value.
	 */
	private static Object sample(Type t, String column, boolean nullable) {
		Class<?> r = t.getReturnedClass();
		if (t.isAssociationType() || t.isComponentType()) {
			return null;
		} else if (r == String.class) {
			// *_SEARCH columns are filled by the setters, *ID columns may be foreign keys
			return column.endsWith("_SEARCH") || (nullable && column.endsWith("ID")) ? null : column + " value";
		} else if (r == Boolean.class || r == boolean.class) {
			return Boolean.TRUE;
		} else if (r == Integer.class) {
			return 7;
		} else if (r == Long.class) {
			return 7L;
		} else if (r == Double.class) {
			return 7.5;
		} else if (r == byte[].class) {
			return new byte[] { 1, 2, 3 };
		}
		// Types not listed here, such as dates, are left unset.
		return null;
	}

	/**
	 * A sample with read set and LOV attribute, a user of an organization with a role and folder,
	 * an analysis over the sample with a workflow, reference file, report and module status; the
	 * relations come back, a change of the audited sample leaves a second revision, and the
	 * sample is found through a part of its name in the ngram field.
	 */
	@Test
	public void relationsAuditAndNgramSearch() throws Exception {
		final Date now = new Date();
		// Builds the whole graph in one transaction and returns, in order, the ids of the user,
		// the sample, the container and the analysis, which later steps index as ids[0] to ids[3].
		final String[] ids = inTx(s -> {
			Version v = new Version();
			v.setVersionName("IR44");
			v.setVersionOrder(44);
			s.save(v);
			UserGroup org = new UserGroup();
			org.setGroupName("Org one");
			org.setType("ORGANIZATION");
			Folder folder = new Folder("Org one folder");
			org.setDefaultFolder(folder);
			org.getFolderSet().add(folder);
			s.save(org);
			Role role = new Role();
			role.setRoleName("ADMINISTRATOR");
			s.save(role);
			User user = new User();
			user.setUserName("admin@org.one");
			user.setFirstName("Ada");
			user.setLastName("Admin");
			user.setFullName("Ada Admin");
			user.setUserGroup(org);
			user.getRoleSet().add(role);
			user.getFolderSet().add(folder);
			s.save(user);

			ControlledVocabulary cv = new ControlledVocabulary();
			cv.setName("Gender");
			VocabularyDetails male = new VocabularyDetails();
			male.setFieldValue("Male");
			male.setControlledVocabulary(cv);
			cv.getVocabDetailsLI().add(male);
			s.save(cv);
			AttributeMaster gender = new AttributeMaster();
			gender.setName("Gender");
			gender.setControlledVocab(cv);
			s.save(gender);
			// The user was saved above, so its generated uuid is already available here.
			Specimen sp = new Specimen(now, user.getId(), folder.getId(), "Sample ABC one", "d",
					new java.util.HashSet<SpecimenReadset>());
			sp.setOrganizationId(org.getId());
			SpecimenReadset rs = new SpecimenReadset();
			rs.setSpecimen(sp);
			sp.getReadsetLI().add(rs);
			sp.getAttributeLI().add(new SpecimenAttribute(gender, sp, "Male"));
			s.save(sp);

			ReferenceFile ref = new ReferenceFile("/ref/hg19.fasta", "GENOMIC_REFERENCE");
			ref.setName("hg19");
			ref.setAppVersion(v);
			s.save(ref);
			GRWorkflow wf = new GRWorkflow();
			wf.setName("Wf one");
			wf.setFactoryProvided(false);
			wf.setAppVersion(v);
			s.save(wf);
			Container c = new Container();
			c.setName("Analysis one");
			c.setWorkflow(wf);
			c.setReferenceFiles(new java.util.HashSet<ReferenceFile>(java.util.Collections.singleton(ref)));
			s.save(c);
			Analysis a = new Analysis();
			a.setName("Analysis one");
			a.setAppVersion(v);
			ModuleStatus ms = new ModuleStatus();
			ms.setModuleName("VariantCaller");
			ms.setAnalysis(a);
			a.getModuleStatuses().add(ms);
			s.save(a);
			AnalysisSpecimen as = new AnalysisSpecimen();
			// The composite key joins the already saved analysis with the sample's id.
			as.setAnalysisSpecimenId(new AnalysisSpecimenPK(a, sp.getId()));
			as.setContainer(c);
			s.save(as);
			AnalysisReport report = new AnalysisReport();
			report.setContainer(c);
			report.setAnalysisSpecimenMapping(as);
			report.setReportType("PDF");
			s.save(report);
			return new String[] { user.getId(), sp.getId(), c.getId(), a.getId() };
		});

		// A fresh session forces the lazy relations checked below to load from the database.
		inTx(s -> {
			User user = (User) s.get(User.class, ids[0]);
			assertEquals("Org one", user.getUserGroup().getGroupName());
			assertEquals("ADMINISTRATOR", user.getRoleSet().iterator().next().getRoleName());
			assertEquals("Org one folder", user.getFolderSet().iterator().next().getFolderName());
			Specimen sp = (Specimen) s.get(Specimen.class, ids[1]);
			assertEquals(1, sp.getReadsetLI().size());
			SpecimenAttribute attr = sp.getAttributeLI().iterator().next();
			assertEquals("Male", attr.getAttribute().getControlledVocab().getVocabDetailsLI().get(0).getFieldValue());
			assertEquals("Ada Admin", sp.getFullName());
			Container c = (Container) s.get(Container.class, ids[2]);
			assertEquals("hg19", c.getReferenceFiles().iterator().next().getName());
			assertEquals("PDF", c.getMappedReports().iterator().next().getReportType());
			assertEquals("Wf one", c.getWorkflow().getName());
			Analysis a = (Analysis) s.get(Analysis.class, ids[3]);
			assertEquals("VariantCaller", a.getModuleStatuses().iterator().next().getModuleName());
			// The HQL path walks through the composite key of the mapping to the analysis id.
			assertEquals(1, s.createQuery("from AnalysisReport ar where ar.analysisSpecimenMapping.analysisSpecimenId.analysis.id = :id")
					.setParameter("id", ids[3]).list().size());
			// No save call is needed; the change is flushed at commit, which gives Envers a second
			// revision.
			sp.setName("Sample ABC renamed");
			return null;
		});

		inTx(s -> {
			// Revisions come back in ascending order, so index 0 is the state at insert.
			List<Number> revisions = AuditReaderFactory.get(s).getRevisions(Specimen.class, ids[1]);
			assertEquals(2, revisions.size());
			Specimen first = AuditReaderFactory.get(s).find(Specimen.class, ids[1], revisions.get(0));
			assertEquals("Sample ABC one", first.getName());
			FullTextSession fts = Search.getFullTextSession(s);
			// ignoreAnalyzer sends the term unchanged to the ngram "name" field, so it is put into
			// indexed form here with replaceSpaces and lower case.
			String term = VersionConstant.replaceSpaces("abc ren").toLowerCase();
			org.apache.lucene.search.Query q = fts.getSearchFactory().buildQueryBuilder().forEntity(Specimen.class)
					.get().keyword().onField("name").ignoreAnalyzer().matching(term).createQuery();
			List<?> found = fts.createFullTextQuery(q, Specimen.class).list();
			assertEquals(1, found.size());
			assertEquals(ids[1], ((Specimen) found.get(0)).getId());
			return null;
		});

		// Plain JDBC metadata confirms the end-revision column exists; try-with-resources closes
		// the result set and connection.
		try (Connection con = DriverManager.getConnection(URL, USER, PASSWORD);
				ResultSet rs = con.getMetaData().getColumns(null, null, "MG_SPECIMEN_AUD", "REVEND")) {
			assertTrue("validity strategy end-revision column", rs.next());
		}
	}

	/** A workflow saved without the factory flag, and a row whose flag is null, read as not factory-provided. */
	@Test
	public void workflowWithoutFactoryFlagIsSavedAndRead() throws Exception {
		final Serializable id = inTx(s -> {
			GRWorkflow wf = new GRWorkflow();
			wf.setName("Wf no flag");
			return s.save(wf);
		});
		// Native SQL writes the null directly, bypassing whatever value the entity mapping would
		// store.
		inTx(s -> s.createSQLQuery("update IR40_WORKFLOW set FACTORYPROVIDED = null where WORKFLOWID = :id")
				.setParameter("id", id).executeUpdate());
		// The read must turn a null column into false.
		assertFalse(inTx(s -> ((GRWorkflow) s.get(GRWorkflow.class, id)).isFactoryProvided()));
	}

	/**
	 * Unlike the java.util.function types, this lets the lambda throw checked exceptions.
	 */
	interface Work<T> {
		T run(Session s) throws Exception;
	}

	/**
	 * Runs one unit of work in a new session and commits; an Exception rolls back and is rethrown.
	 * Returned entities are detached once the session closes, so lazy relations must be read
	 * inside the lambda. An Error such as a failed assertion skips the catch, but finally still
	 * closes the session.
	 */
	static <T> T inTx(Work<T> work) throws Exception {
		Session s = sessionFactory.openSession();
		Transaction tx = s.beginTransaction();
		try {
			T result = work.run(s);
			tx.commit();
			return result;
		} catch (Exception e) {
			tx.rollback();
			throw e;
		} finally {
			s.close();
		}
	}
}
