-- Column sizes beyond what Hibernate derives from the entities: GRWorkflow holds the serialized workflow
-- object and its JSON form (DataLoader w, wbj), which a byte[] or String column of default length
-- (TINYBLOB, VARCHAR(255)) cannot take.
ALTER TABLE IR40_WORKFLOW MODIFY WORKFLOW LONGBLOB;
ALTER TABLE IR40_WORKFLOW MODIFY WORKFLOWPARAM LONGTEXT;
